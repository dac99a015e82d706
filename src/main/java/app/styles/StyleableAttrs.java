/*
 * Holds twelve integer ids in a fixed order as one shared static array.
 */
package app.styles;

public final class StyleableAttrs {
   public static final int[] attrIds;

   static {
      attrIds = new int[]{16842948, 16842987, 16842993, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903634, 2130903912, 2130903967, 2130903973};
   }

}
