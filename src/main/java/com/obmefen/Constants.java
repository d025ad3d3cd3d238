/*
 * Holds no members; being final, it cannot be subclassed.
 */
package com.obmefen;

public final class Constants {

}
