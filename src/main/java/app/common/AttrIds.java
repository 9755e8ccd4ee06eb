/*
 * Holds five attribute resource ids in one public static array. The array is the class's only
 * member and is there for other code to look up.
 */
package app.common;

public final class AttrIds
{
    // Attribute resource ids
    static public final int[] ATTR_IDS = new int[]
                                        {
                                              2130903281,
                                              2130903620,
                                              2130903724,
                                              2130903727,
                                              2130903952
                                          };


} // AttrIds
