/*
 * Adds no members to what it inherits from k_2.
 */
package c;

abstract class l_2 extends k_2 {
}
