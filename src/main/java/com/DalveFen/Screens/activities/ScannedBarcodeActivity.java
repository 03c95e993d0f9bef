package com.DalveFen.Screens.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ScanType;
import com.DalveFen.Screens.support.Utility;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a VIN for AddVehicle (extra "SCAN_TYPE": {@link ScanType#BAR_CODE} for the VIN barcode,
 * {@link ScanType#TEXT_READER} for the printed VIN) and returns it as the extra "Barcode_Value"
 * with RESULT_OK.
 * <p>
 * The camera is a device: this screen stands in for the camera scanner. What it reads is the text
 * passed in the extra "Barcode_Value" when started, or the text typed (or pasted) in its field.
 * A barcode gives the VIN as it is; a text read keeps the first VIN-shaped word of the text.
 */
public class ScannedBarcodeActivity extends AppCompatActivity implements View.OnClickListener {

    /** 17 characters: digits and capital letters except I, O and Q. */
    private static final Pattern VIN_IN_TEXT = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    private ScanType scanType = ScanType.BAR_CODE;
    private EditText edTxtBarcodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("SCAN_TYPE") instanceof ScanType) {
            scanType = (ScanType) extras.get("SCAN_TYPE");
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        TextView txtScanTitle = (TextView) findViewById(R.id.txtScanTitle);
        edTxtBarcodeValue = (EditText) findViewById(R.id.edTxtBarcodeValue);
        Button btnUseValue = (Button) findViewById(R.id.btnUseValue);

        txtScanTitle.setText(scanType == ScanType.BAR_CODE ? R.string.garage_scan_vin_barcode : R.string.garage_scan_vin_text);
        txtScanTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
        edTxtBarcodeValue.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
        btnUseValue.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));

        if (extras != null && !TextUtils.isEmpty(extras.getString("Barcode_Value"))) {
            edTxtBarcodeValue.setText(extras.getString("Barcode_Value"));
        }

        imgBack.setOnClickListener(this);
        btnUseValue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btnUseValue:
                String value = readValue(edTxtBarcodeValue.getText().toString());
                if (TextUtils.isEmpty(value)) {
                    edTxtBarcodeValue.setError(getResources().getString(R.string.garage_scan_vin_hint));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Barcode_Value", value);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * @param text what was read
     * @return the VIN read: the whole barcode, or the first VIN-shaped word of a text
     */
    private String readValue(String text) {
        String value = text.trim().toUpperCase(Locale.US);
        if (scanType == ScanType.TEXT_READER) {
            Matcher matcher = VIN_IN_TEXT.matcher(value);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return value;
    }
}
