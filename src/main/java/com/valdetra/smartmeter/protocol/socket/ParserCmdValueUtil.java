/*
 * Declares an empty class with no fields or methods.
 */
package com.valdetra.smartmeter.protocol.socket;

public class ParserCmdValueUtil {
}
