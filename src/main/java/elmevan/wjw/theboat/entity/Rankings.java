/*
 * Declares an empty entity type with no fields or behaviour.
 */
package elmevan.wjw.theboat.entity;

public class Rankings {
}
