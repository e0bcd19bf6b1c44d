/*
 * Declares a label-based store of context values for exceptions, with chainable add and set
 * methods, lookups by label, and formatting of a base message.
 */
package exception.context;

import java.util.List;
import java.util.Set;

public interface ExceptionContext {
   ExceptionContext addContextValue(String label, Object value);

   List getContextEntries();

   Set getContextLabels();

   List getContextValues(String label);

   Object getFirstContextValue(String label);

   String getFormattedExceptionMessage(String baseMessage);

   ExceptionContext setContextValue(String label, Object value);
}
