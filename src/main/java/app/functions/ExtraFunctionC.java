/*
 * Marker interface extending kotlin.Function without declaring any methods.
 */
package app.functions;

import kotlin.Function;

public interface ExtraFunctionC extends Function {
}
