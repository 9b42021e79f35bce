/*
 * The kind of a ClausePart; execute tags the whole WHERE with Where.
 */
package TalmeLio;

public enum ClauseType {
    Where
}
