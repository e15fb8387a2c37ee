package cfca.ra.common.format.fix;

import cfca.ra.common.format.FormatElement;

/**
 * Base of the fixed-width elements.
 */
public abstract class FixFormatElement extends FormatElement{

}
