/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dalnovia.selrivio.model;

abstract public class ReservedBaseJ {
}
