/*
 * Declares no members of its own beyond what it inherits from q.
 */
package c;

public abstract class g_2 extends q {
}
