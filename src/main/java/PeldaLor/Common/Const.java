/*
 * Exposes eGet ordinals as int constants: REF is 0, COPY 1.
 */
package PeldaLor.Common;

public class Const {

  public static final int REF  = Enums.eGet.REF.ordinal();
  public static final int COPY = Enums.eGet.COPY.ordinal();

}
