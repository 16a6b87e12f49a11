/*
 * Package-private, empty Serializable base type extended by the result holders.
 */
package com.dratetix.passenger.view.zxing.scanner.result;

import java.io.Serializable;

class Result implements Serializable {
}
