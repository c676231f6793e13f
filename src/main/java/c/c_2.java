package c;

/**
 * Declares no members; the classes beside it extend it.
 */
abstract class c_2 {
}
