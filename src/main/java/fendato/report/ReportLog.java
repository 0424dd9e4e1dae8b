package fendato.report;

/**
 * Prints report messages, one line each, behind the name of their level.
 */
public class ReportLog {
   /**
    * Print a message: INFO to standard output, WARNING and ERROR to standard error.
    * @param message the message.
    * @param level 2 INFO, 3 WARNING, 4 ERROR.
    */
   public static void print(String message, int level) {
      (level > 2 ? System.err : System.out).println(
         (level == 3 ? "WARNING" : level == 4 ? "ERROR" : "INFO") + ": " + message);
   }

   /**
    * Print an exception's description.
    * @param ex the exception.
    * @param level 2 INFO, 3 WARNING, 4 ERROR.
    */
   public static void print(Throwable ex, int level) {
      print(ex.toString(), level);
   }
}
