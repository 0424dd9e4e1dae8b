package fendato.uql.jdbc;

/**
 * A named JDBC connection: url, user and password.
 */
public class JDBCDataSource {
   /**
    * Construct a data source.
    */
   public JDBCDataSource(String name, String url, String user, String password) {
      this.name = name;
      this.url = url;
      this.user = user;
      this.password = password;
   }

   /**
    * Get the data source name.
    */
   public String getName() {
      return name;
   }

   /**
    * Get the JDBC url.
    */
   public String getUrl() {
      return url;
   }

   /**
    * Get the user name.
    */
   public String getUser() {
      return user;
   }

   /**
    * Get the password.
    */
   public String getPassword() {
      return password;
   }

   private String name;
   private String url;
   private String user;
   private String password;
}
