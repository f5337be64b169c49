/*
 * Maps each kind of forms question input to its own layout id from R. There are twenty fields, and
 * no two of them share a layout.
 */
package app.ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutTable.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class LayoutTable {
    /**
     * The private constructor means this class only ever holds static ids.
     */
    private LayoutTable() {
    }

    // forms
    public static final int textInput = R.layout.forms_question_text;
    /**
     * Text and text-area questions have separate layouts, and so do select and multi-select
     * questions.
     */
    public static final int textAreaInput = R.layout.forms_question_text_area;
    public static final int integerInput = R.layout.forms_question_integer;
    public static final int floatInput = R.layout.forms_question_float;
    public static final int listInput = R.layout.forms_question_list;
    public static final int passwordInput = R.layout.forms_question_password;
    public static final int emailInput = R.layout.forms_question_email;
    public static final int telInput = R.layout.forms_question_tel;
    public static final int urlInput = R.layout.forms_question_url;
    public static final int selectInput = R.layout.forms_question_select;
    public static final int selectMultiInput = R.layout.forms_question_select_multi;
    public static final int checkboxInput = R.layout.forms_question_checkbox;
    public static final int radioInput = R.layout.forms_question_radio;
    public static final int colorInput = R.layout.forms_question_color;
    public static final int countryInput = R.layout.forms_question_country;
    /**
     * Date, time and date-time questions each map to a separate layout.
     */
    public static final int dateInput = R.layout.forms_question_date;
    public static final int timeInput = R.layout.forms_question_time;
    public static final int dateTimeInput = R.layout.forms_question_datetime;
    /**
     * imageInput and fileInput are the last two of the twenty question layouts.
     */
    public static final int imageInput = R.layout.forms_question_image;
    public static final int fileInput = R.layout.forms_question_file;
}
