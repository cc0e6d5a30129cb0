package ie.telsario.android.ui.vpc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegPlateEditText extends EditText {

    public RegPlateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RegPlateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegPlateEditText(Context context) {
        super(context);
    }

    /**
     * Only letters, digits and whitespace are allowed. Empty or whitespace-only text fails because
     * at least one letter or digit is needed.
     */
    public boolean hasValidRegistration() {
        return Pattern.matches("[a-zA-Z0-9\\s]+", getText().toString())
                && StringUtils.isNotBlank(getText().toString());
    }

    public String getRegistrationPlate() {
        String regPlate = getText().toString();
        // Only plain spaces are removed; other whitespace accepted above is kept. For example, "12
        // d 345" becomes "12D345".
        String regReplaced = regPlate.replace(" ", "");
        return StringUtils.upperCase(regReplaced);
    }
}
