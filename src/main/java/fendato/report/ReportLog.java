package fendato.report;

/**
 * Prints report messages, one line each, behind the name of their level.
 */
public class ReportLog {
   /**
    * Print a message at a level: 2 INFO to standard output, 3 WARNING and 4 ERROR to standard error.
    */
   public static void print(String message, int level) {
      (level > 2 ? System.err : System.out).println(
         (level == 3 ? "WARNING" : level == 4 ? "ERROR" : "INFO") + ": " + message);
   }

   /**
    * Print an exception's description at a level.
    */
   public static void print(Throwable ex, int level) {
      print(ex.toString(), level);
   }
}
