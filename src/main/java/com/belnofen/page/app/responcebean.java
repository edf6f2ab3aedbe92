/*
 * An empty class that declares no fields or methods.
 */
package com.belnofen.page.app;

public class responcebean {
}
