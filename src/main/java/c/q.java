package c;

/**
 * Declares no members; the classes beside it extend it.
 */
public abstract class q {
}
