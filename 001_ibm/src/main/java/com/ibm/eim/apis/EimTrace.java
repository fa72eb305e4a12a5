package com.ibm.eim.apis;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace of the EIM API, written to the java.util.logging logger "com.ibm.eim.apis". Trace
 * levels: 2 errors (logged at FINE), 1 program flow (FINER), 4 details (FINEST). The component
 * names the class that traces; "" marks a continuation line.
 */
public class EimTrace
{
   private static final Logger m_logger = Logger.getLogger("com.ibm.eim.apis");

   /**
    * @return true if any level is traced
    */
   public static boolean isEnabled()
   {
      return m_logger.isLoggable(Level.FINE);
   }

   /**
    * @param level  a trace level: 1, 2 or 4
    * @return true if that level is traced
    */
   public static boolean isEnabled(int level)
   {
      return m_logger.isLoggable(levelOf(level));
   }

   /**
    * @param level      a trace level: 1, 2 or 4
    * @param component  the class that traces, or ""
    * @param text       the text
    */
   public static void log(int level, String component, String text)
   {
      m_logger.logp(levelOf(level), component, null, text);
   }

   /**
    * @param level      a trace level: 1, 2 or 4
    * @param component  the class that traces, or ""
    * @param text       the text
    * @param t          the exception traced with it
    */
   public static void log(int level, String component, String text, Throwable t)
   {
      m_logger.logp(levelOf(level), component, null, text, t);
   }

   private static Level levelOf(int level)
   {
      switch (level) {
         case 2:
            return Level.FINE;
         case 4:
            return Level.FINEST;
         default:
            return Level.FINER;
      }
   }
}
