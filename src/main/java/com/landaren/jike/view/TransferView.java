/*
 * Declares a class in the view package that has no fields or methods.
 */
package com.landaren.jike.view;

public class TransferView {
}
