package cfca.ra.common.format.var;

import cfca.ra.common.format.FormatElement;

/**
 * Base of the delimited elements.
 */
public abstract class VarFormatElement extends FormatElement{

}
