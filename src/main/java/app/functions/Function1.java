/*
 * Function type whose invoke takes one Object and returns an Object.
 */
package app.functions;

import kotlin.Function;

public interface Function1 extends Function {
    Object invoke(Object p1);
}
