/*
 * Runs a contact form about one product. onCreate reads the product and supplier codes from the
 * launching Intent, shows them, and stores them in fields. The send button's onClick collects six
 * text fields into a FormParam map, and noSpace and isValidEmail mark any field that fails. Only
 * when both checks pass are the two codes added and the map handed to SendForm. showDialog reports
 * a sent or failed result, and on success OK also leaves the screen.
 */
package com.ixrorex.ixrorex.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixrorex.ixrorex.model.FormParam;
import com.ixrorex.ixrorex.sync.SendForm;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormActivity extends AppCompatActivity implements
        View.OnClickListener{

    /**
     * Intent extra key read in onCreate; the launching screen has to put the product code under
     * this same key.
     */
    private static final String PRODUCT_CODE = "product_code";

    private static final String PRODUCT_SUPPLIER_CODE = "product_supplier_code";

    /**
     * Set once in onCreate and read in onClick when the form is sent. A missing extra becomes "-",
     * but an empty-string extra is kept as empty.
     */
    private String productCode;

    private String productSupplierCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form);

        // Swaps the default bar for the custom toolbar layout; skipped when the theme gives no
        // support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.toolbar);
            getSupportActionBar().setElevation(1);
        }

        // Only a layout that contains form_smartphone is locked to portrait, so other layouts can
        // rotate.
        if (findViewById(R.id.form_smartphone) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        LinearLayout backContainer = (LinearLayout) findViewById(R.id.back_container);
        backContainer.setOnClickListener(this);

        Intent intent = this.getIntent();

        // getIntent() is guarded here, so both codes come out null and fall through to the "-"
        // defaults below.
        String productCode = (intent == null) ? null : intent.getStringExtra(PRODUCT_CODE);
        String productSupplierCode = (intent == null) ? null : intent.getStringExtra(PRODUCT_SUPPLIER_CODE);

        IxroRexTextView editProductCode = (IxroRexTextView) this.findViewById(R.id.product_code);
        IxroRexTextView editProductSupplierCode = (IxroRexTextView) this.findViewById(R.id.product_supplier_code);

        // The display and the stored value use different rules. An extra of "" is shown as "-" but
        // stored as "" by the block below.
        if (editProductCode != null && editProductSupplierCode != null) {
            if (productCode != null && !productCode.isEmpty()) {
                editProductCode.setText(productCode);
            } else {
                editProductCode.setText("-");
            }

            if (productSupplierCode != null && !productSupplierCode.isEmpty()) {
                editProductSupplierCode.setText(productSupplierCode);
            } else {
                editProductSupplierCode.setText("-");
            }
        }

        // Only null maps to "-" here, so an empty extra is sent with the form as an empty value.
        if (productCode != null) {
            this.productCode = productCode;
        } else {
            this.productCode = "-";
        }

        if (productSupplierCode != null) {
            this.productSupplierCode = productSupplierCode;
        } else {
            this.productSupplierCode = "-";
        }

        IxroRexButton sendButton = (IxroRexButton) this.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_button) {
            IxroRexEditText nameField = (IxroRexEditText) this.findViewById(R.id.name);
            IxroRexEditText surnameField = (IxroRexEditText) this.findViewById(R.id.surname);
            IxroRexEditText mailField = (IxroRexEditText) this.findViewById(R.id.mail);
            IxroRexEditText phoneField = (IxroRexEditText) this.findViewById(R.id.phone);
            IxroRexEditText addressField = (IxroRexEditText) this.findViewById(R.id.address);
            IxroRexEditText messageField = (IxroRexEditText) this.findViewById(R.id.message);

            String name = nameField.getText().toString();
            String surname = surnameField.getText().toString();
            String mail = mailField.getText().toString();
            String phone = phoneField.getText().toString();
            String address = addressField.getText().toString();
            String message = messageField.getText().toString();

            // Sized to the enum's count because the map can end up holding every key: six user
            // fields now, plus the two codes after validation.
            Map<FormParam, String> formParam = new HashMap<>(FormParam.values().length);

            formParam.put(FormParam.nome, name);
            formParam.put(FormParam.cognome, surname);
            formParam.put(FormParam.email, mail);
            formParam.put(FormParam.telefono, phone);
            formParam.put(FormParam.indirizzo, address);
            formParam.put(FormParam.richiesta, message);

            // noSpace runs first and marks every empty field at once. isValidEmail runs only when
            // none is empty, so an empty mail gets the no-space error and not the format error.
            // The codes are added after noSpace, so their values are never checked there.
            if (noSpace(formParam)) {
                if (isValidEmail(mail)) {
                    formParam.put(FormParam.codice, productCode);
                    formParam.put(FormParam.codice_fornitore, productSupplierCode);

                    new SendForm(formParam, this);
                }
            }
        } else if (view.getId() == R.id.back || view.getId() == R.id.back_container) {
            this.onBackPressed();
        }
    }

    /**
     * When bad is true, the error text is shown and OK only closes the dialog, so the form stays
     * filled for another try. When it is false, OK also calls onBackPressed and leaves the form.
     */
    public void showDialog(final boolean bad) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);


        ViewGroup container;
        // The container only supplies layout parameters to inflate. Because attachToRoot is false,
        // the dialog view is not added to it.
        if (this.findViewById(R.id.products_list_smartphone) == null) {
            container = (ViewGroup) this.findViewById(R.id.products_list);
        } else {
            container = (ViewGroup) this.findViewById(R.id.products_list_smartphone);
        }

        View dialogView = layoutInflater.inflate(R.layout.alert_dialog, container, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        IxroRexTextView message = (IxroRexTextView) dialogView.findViewById(R.id.message);

        message.setText(bad ?
                getResources().getString(R.string.form_sent_error) :
                getResources().getString(R.string.form_sent_correctly));

        IxroRexButton okButton = (IxroRexButton) dialogView.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (!bad) {
                    onBackPressed();
                }
            }
        });

        dialog.show();
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);

        boolean returnValue = matcher.matches();

        // On a mismatch the error is set directly on the mail field, so callers only need the
        // returned flag.
        if (!returnValue) {
            IxroRexEditText mail = (IxroRexEditText) this.findViewById(R.id.mail);

            mail.setError(getResources().getString(R.string.valid_mail));
        }

        return returnValue;
    }

    @SuppressWarnings("ConstantConditions")
    private boolean noSpace(Map<FormParam, String> fields) {
        boolean returnValue = true;

        for (FormParam field : fields.keySet()) {
            if (fields.get(field).isEmpty() || fields.get(field).length() == 0) {
                if (returnValue) {
                    returnValue = false;
                }

                switch (field) {
                    case nome :
                        IxroRexEditText name = (IxroRexEditText) this.findViewById(R.id.name);
                        name.setError(getResources().getString(R.string.valid_name));
                        break;
                    case cognome :
                        IxroRexEditText surname = (IxroRexEditText) this.findViewById(R.id.surname);
                        surname.setError(getResources().getString(R.string.valid_surname));
                        break;
                    case email :
                        IxroRexEditText mail = (IxroRexEditText) this.findViewById(R.id.mail);
                        mail.setError(getResources().getString(R.string.valid_mail_no_space));
                        break;
                    case telefono :
                        IxroRexEditText phone = (IxroRexEditText) this.findViewById(R.id.phone);
                        phone.setError(getResources().getString(R.string.valid_phone_no_space));
                        break;
                    case indirizzo :
                        IxroRexEditText address = (IxroRexEditText) this.findViewById(R.id.address);
                        address.setError(getResources().getString(R.string.valid_address));
                        break;
                    case richiesta :
                        IxroRexEditText request = (IxroRexEditText) this.findViewById(R.id.message);
                        request.setError(getResources().getString(R.string.valid_request));
                        break;
                }
            }
        }

        return returnValue;
    }
}
