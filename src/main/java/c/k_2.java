/*
 * Adds no members to what it inherits from j_2.
 */
package c;

abstract class k_2 extends j_2 {
}
