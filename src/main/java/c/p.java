/*
 * Adds no members to what it inherits from o.
 */
package c;

abstract class p extends o {
}
