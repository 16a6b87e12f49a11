/*
 * Prints a string to standard output, with null printed as "null".
 */
package com.dratetix.passenger.util;

public class ILog {

    public static void p(String str) {
        System.out.println("" + str);
    }
}
