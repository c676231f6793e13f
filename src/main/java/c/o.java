/*
 * Adds no members to what it inherits from n_2.
 */
package c;

abstract class o extends n_2 {
}
