package com.DalveFen.Screens.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.CustomView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button btnAddCustomField, btnSaveRecord, btnSaveBottom, btnCancelEditedRecord;
	private ImageView imgSaveNote, imgCancelNote;
	private ActivityMode activityMode;
	private Vehicle vehicle;
	private Service service;
	private Service originalService;
	private EditText edTxtServiceTitle, edTxtServiceDate, edTxtOdometer, edTxtShop, etOtherPartValues,
	edTxtTax,edTxtLabourCost,edTxtHour,edTxtTotalCost,edTxtOtherCost,edTxtWorkOrderNumber,
	edTxtRate,edTxtNotes;
	private ImageButton imgBtnEditRecord,imgBtnBackToRecordList;
	private TextView txtNoteValue;
	private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
	private Map<CustomField, CustomView> customFieldViewMapOtherCost = new LinkedHashMap<>();
	private double totalCostInventory = 0.0;

	private RadioButton radioFixed, radioHourly;
	private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<>();

	private View viewEditableNote;
	private void applyChanges() {
		String serviceTitle = edTxtServiceTitle.getText().toString().trim();
		String odometer = edTxtOdometer.getText().toString();
		String shop = edTxtShop.getText().toString().trim();
		String labor = etOtherPartValues.getText().toString();
		String otherLaborCost = edTxtLabourCost.getText().toString();
		String totalCost = edTxtTotalCost.getText().toString();
		String tax = edTxtTax.getText().toString();
		String other = edTxtOtherCost.getText().toString();
		String note = txtNoteValue.getText().toString().trim();
		String first_each_field = edTxtRate.getText().toString();
		String second_each_field = edTxtHour.getText().toString();
		String work_order_no = edTxtWorkOrderNumber.getText().toString();
		//Other Part Cost is called Part
		double part = parseDoubleWithDefault(labor, 0);
		double odometr = parseDoubleWithDefault(odometer, 0);
		double laborcost = parseDoubleWithDefault(otherLaborCost, 0);
		double totalcost = parseDoubleWithDefault(totalCost, 0);
		double taxation = parseDoubleWithDefault(tax, 0);
		double otherCost = parseDoubleWithDefault(other, 0);
		double firstField = parseDoubleWithDefault(first_each_field, 0);
		double lastField = parseDoubleWithDefault(second_each_field, 0);
		double workOrderNo = parseDoubleWithDefault(work_order_no, 0);

		service.setTitle(serviceTitle);
		service.setOdometer(odometr);
		service.setShop(shop);
		service.setPartsCost(part);
		service.setLaborCost(laborcost);
		service.setTotalCost(totalcost);
		service.setTax(taxation);
		service.setOther(otherCost);
		service.setNotes(note);

		try {
			service.setWorkOrderNo(Long.parseLong(work_order_no));
		} catch (Throwable e){
			service.setWorkOrderNo(0L);
		}

		String rateType = "";
		if (radioFixed.isChecked()) {
			rateType = "fixed";
		}
		if (radioHourly.isChecked()) {
			rateType = "hourly";
		}

		// Original position of each inventory part, keyed by its inventory id
		Map<Object, Integer> stringListHashMap = new HashMap<>();
		for (InventoryParts inventoryParts : originalService.inventoryParts.inventories) {
			stringListHashMap.put(inventoryParts.inventoryId, originalService.inventoryParts.inventories.indexOf(inventoryParts));
		}

		List<InventoryParts > inventoryPartsList = new ArrayList<>();
		double totalCostOfOriginalInventoryParts = 0;

		for (InventoryPartsDetails details : usedInventoryPartDetail) {
			totalCostOfOriginalInventoryParts += details.pricePerUnit();
			inventoryPartsList.add(new InventoryParts(
					Long.parseLong( details.getInventoryId() ),
					details.currentQuantity,
					details.getBrandName(),
					details.getPartName(),
					details.getPartNumber().toString(),
					details.pricePerUnit(),
					details.getPricePerUnit().doubleValue() )
			);
		}

		List<OtherPartsCost> otherPartsCostList =new ArrayList<OtherPartsCost>();
		for (final CustomField customField : customFieldViewMapOtherCost.keySet()) {

			if (customField.getFileStatus() == FileStatus.DELETED) {
				continue;
			}

			final CustomView item = customFieldViewMapOtherCost.get( customField );
			String currencySymbol = vehicle.getCurrencyUnit().symbol;

			String unitRaw = item.edTxtUnitKey.getText().toString();
			if (currencySymbol != null && unitRaw.contains(currencySymbol)) {
				unitRaw = unitRaw.replace(currencySymbol, "");
			}
			unitRaw = unitRaw.replaceAll( "[^0-9.]", "" );

			String valueRaw = item.edTxtCustomFieldValue.getText().toString();
			if (currencySymbol != null && valueRaw.contains(currencySymbol)) {
				valueRaw = valueRaw.replace(currencySymbol, "");
			}
			valueRaw = valueRaw.replaceAll("[^0-9.]", "");

			customField.setName( item.edTxtCustomFieldKey.getText().toString() );
			customField.setValue( valueRaw );
			customField.setUnitPrice( unitRaw );
			customField.setQuantity( item.edTxtQuantityKey.getText().toString() );

				otherPartsCostList.add(new OtherPartsCost(
						customField.getName(),
						customField.getValue(),
						customField.getUnitPrice(),
						customField.getQuantity()
				));

       }

		if (inventoryPartsList.size() == stringListHashMap.size()) {
			InventoryParts[] inventories = new InventoryParts[inventoryPartsList.size()];

			boolean isException ;

			try {
				for (InventoryParts inventoryPart : inventoryPartsList) {
					int index = stringListHashMap.get( inventoryPart.inventoryId );
					inventories[ index ] = inventoryPart;
				}

				isException = false;
			} catch (Throwable e) {
				e.printStackTrace();
				isException = true;
			}

			if(isException){
				// Fall back to the order of the used parts
				int index = 0;
				for (InventoryParts inventoryPart : inventoryPartsList) {
					inventories[ index ] = inventoryPart;
					index++;
				}
				final List<InventoryParts> collect = Arrays.asList(inventories);
				service.inventoryParts = new ServiceInventoryPartsDetails(
						totalCostInventory,
						totalCostOfOriginalInventoryParts,
						collect,
						firstField,
						lastField,
						rateType,
						otherPartsCostList);
			} else {
				final List<InventoryParts> collect = Arrays.asList(inventories);
				service.inventoryParts = new ServiceInventoryPartsDetails(
						totalCostInventory,
						totalCostOfOriginalInventoryParts,
						collect,
						firstField,
						lastField,
						rateType,
						otherPartsCostList);
			}
		} else {
			service.inventoryParts = new ServiceInventoryPartsDetails(
					totalCostInventory, totalCostOfOriginalInventoryParts, inventoryPartsList,
					firstField, lastField, rateType, otherPartsCostList);
		}
		service.inventoryParts.rate = firstField;
		service.inventoryParts.tax = taxation;
		service.inventoryParts.hour = lastField;
		service.inventoryParts.labor = laborcost;
		service.inventoryParts.other_cost = otherCost;
		service.inventoryParts.totalCost = totalcost;

		double other_manually_total_cost = 0;
		for (OtherPartsCost otherPartsCostItem : otherPartsCostList) {
			other_manually_total_cost = other_manually_total_cost
					+
					parseDoubleWithDefault(otherPartsCostItem.getKeyValue(), 0);
		}

		service.inventoryParts.other_manually_total_cost = other_manually_total_cost;
		service.inventoryParts.other_parts_cost = parseDoubleWithDefault(labor, 0);
		service.inventoryParts.inventory_total_parts_cost =
				service.inventoryParts.other_manually_total_cost +
				service.inventoryParts.other_parts_cost +
				totalCostOfOriginalInventoryParts;
		service.inventoryParts.labourPartsInfo = rateType;


		for (CustomField customField : service.getCustomFields()) {
			CustomView customView = customFieldViewMap.get(customField);
			customField.setName(customView.edTxtCustomFieldKey.getText().toString());
			customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
		}
	}


	private void makeViewNonEditable() {

		btnSaveRecord.setVisibility(View.GONE);
		btnSaveBottom.setVisibility(View.GONE);
		btnCancelEditedRecord.setVisibility(View.GONE);
		imgBtnBackToRecordList.setVisibility(View.VISIBLE);
		imgBtnEditRecord.setVisibility(View.VISIBLE);

		edTxtServiceTitle.setFocusableInTouchMode(false);
		edTxtServiceTitle.setFocusable(false);

		edTxtServiceDate.setFocusableInTouchMode(false);
		edTxtServiceDate.setFocusable(false);

		edTxtOdometer.setFocusableInTouchMode(false);
		edTxtOdometer.setFocusable(false);


		edTxtShop.setFocusableInTouchMode(false);
		edTxtShop.setFocusable(false);
		
		
		etOtherPartValues.setFocusableInTouchMode(false);
		etOtherPartValues.setFocusable(false);
		
		edTxtTax.setFocusableInTouchMode(false);
		edTxtTax.setFocusable(false);
		
		
		edTxtLabourCost.setFocusableInTouchMode(false);
		edTxtLabourCost.setFocusable(false);
		
		
		edTxtTotalCost.setFocusableInTouchMode(false);
		edTxtTotalCost.setFocusable(false);

		edTxtOtherCost.setFocusableInTouchMode(false);
		edTxtOtherCost.setFocusable(false);
		
		
		edTxtHour.setFocusableInTouchMode(false);
		edTxtHour.setFocusable(false);
		
		
		edTxtWorkOrderNumber.setFocusableInTouchMode(false);
		edTxtWorkOrderNumber.setFocusable(false);
		
		
		edTxtRate.setFocusableInTouchMode(false);
		edTxtRate.setFocusable(false);

		btnAddCustomField.setVisibility(View.GONE);


		formatNumberAndSetValues();
		makeExpandedNoteViewNonEditable();

		makeCustomViewNonEditable();
		makeCustomViewOtherPartsNonEditable();

	}

	private void makeViewEditable() {

		btnSaveRecord.setVisibility(View.VISIBLE);
		btnSaveBottom.setVisibility(View.VISIBLE);
		btnCancelEditedRecord.setVisibility(View.VISIBLE);
		imgBtnBackToRecordList.setVisibility(View.INVISIBLE);
		imgBtnEditRecord.setVisibility(View.INVISIBLE);

		edTxtServiceTitle.setFocusableInTouchMode(true);
		edTxtServiceTitle.setFocusable(true);
		
		edTxtServiceDate.setFocusableInTouchMode(false);
		edTxtServiceDate.setFocusable(false);
		
		edTxtOdometer.setFocusableInTouchMode(true);
		edTxtOdometer.setFocusable(true);

		edTxtShop.setFocusableInTouchMode(true);
		edTxtShop.setFocusable(true);
		
		etOtherPartValues.setFocusableInTouchMode(true);
		etOtherPartValues.setFocusable(true);
		
		edTxtTax.setFocusableInTouchMode(true);
		edTxtTax.setFocusable(true);

		edTxtLabourCost.setFocusableInTouchMode(true);
		edTxtLabourCost.setFocusable(true);
		
		edTxtTotalCost.setFocusableInTouchMode(true);
		edTxtTotalCost.setFocusable(true);
		
		edTxtOtherCost.setFocusableInTouchMode(true);
		edTxtOtherCost.setFocusable(true);

		edTxtHour.setFocusableInTouchMode(true);
		edTxtHour.setFocusable(true);

		edTxtRate.setFocusableInTouchMode(true);
		edTxtRate.setFocusable(true);

		 btnAddCustomField.setVisibility(View.VISIBLE);

		removeNumberFormatAndSetValues();
		makeExpandedNoteViewEditable();

		makeCustomViewEditable();
		makeCustomViewOtherPartsEditable();

		edTxtServiceTitle.requestFocus();

		edTxtServiceTitle.setSelection(edTxtServiceTitle.getText().toString().length());
		showKeyboard(getApplicationContext(), edTxtServiceTitle);
	}

	private void manageCustomViewModeOtherParts() {
		switch( activityMode ) {
			case ADD:
			case EDIT:
				makeCustomViewOtherPartsEditable();
				break;
			case VIEW:
				makeCustomViewOtherPartsNonEditable();
				break;
		}
	}

	private void manageCustomViewMode() {
		switch (activityMode) {
			case ADD:
			case EDIT:
				makeCustomViewEditable();
				break;
			case VIEW:
				makeCustomViewNonEditable();
				break;
		}
	}

	private void makeCustomViewOtherPartsEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMapOtherCost.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();
			CustomField customField = customFieldCustomViewEntry.getKey();
			if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
				customView.edTxtCustomFieldKey.setFocusableInTouchMode(true);
				customView.edTxtCustomFieldKey.setFocusable(true);
				customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);

				customView.edTxtUnitKey.setFocusableInTouchMode(true);
				customView.edTxtUnitKey.setFocusable(true);
				customView.edTxtUnitKey.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);

				customView.edTxtQuantityKey.setFocusableInTouchMode(true);
				customView.edTxtQuantityKey.setFocusable(true);
				customView.edTxtQuantityKey.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);

			} else {
				customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
				customView.edTxtCustomFieldKey.setFocusable(false);
				customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			}

			customView.edTxtCustomFieldValue.setFocusableInTouchMode(true);
			customView.edTxtCustomFieldValue.setFocusable(true);
			customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);

			customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);
		}
	}

	private void makeCustomViewOtherPartsNonEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMapOtherCost.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();
			CustomField customField = customFieldCustomViewEntry.getKey();
			String unitPrice=customField.getUnitPrice();

			if (!unitPrice.contains(vehicle.getCurrencyUnit().symbol)) {
				String currencySymbol=vehicle.getCurrencyUnit().symbol;
				customField.setUnitPrice(currencySymbol + customField.getUnitPrice());
				customField.setValue(currencySymbol + customField.getValue());

				customView.edTxtUnitKey.setText(customField.getUnitPrice());
				customView.edTxtCustomFieldValue.setText(customField.getValue());
			}

			customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
			customView.edTxtCustomFieldKey.setFocusable(false);

			customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
			customView.edTxtCustomFieldValue.setFocusable(false);

			customView.edTxtQuantityKey.setFocusableInTouchMode(false);
			customView.edTxtQuantityKey.setFocusable(false);

			customView.edTxtUnitKey.setFocusableInTouchMode(false);
			customView.edTxtUnitKey.setFocusable(false);

			customView.imgBtnRemoveCustomField.setVisibility(View.GONE);

			customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtUnitKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtQuantityKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
		}
	}

	private void makeCustomViewEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMap.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();
			CustomField customField = customFieldCustomViewEntry.getKey();
			if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
				customView.edTxtCustomFieldKey.setFocusableInTouchMode(true);
				customView.edTxtCustomFieldKey.setFocusable(true);
				customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_editable);
			} else {
				customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
				customView.edTxtCustomFieldKey.setFocusable(false);
				customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			}

			customView.edTxtCustomFieldValue.setFocusableInTouchMode(true);
			customView.edTxtCustomFieldValue.setFocusable(true);

			if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
				customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
			} else {
				customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);
			}

			customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
		}
	}

	private void makeCustomViewNonEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMap.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();

			customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
			customView.edTxtCustomFieldKey.setFocusable(false);

			customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
			customView.edTxtCustomFieldValue.setFocusable(false);

			customView.imgBtnRemoveCustomField.setVisibility(View.GONE);

			customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
		}
	}

	private void makeExpandedNoteViewEditable() {

		edTxtNotes.setFocusable(true);

		edTxtNotes.setFocusableInTouchMode(true);

		edTxtNotes.setText(txtNoteValue.getText().toString().trim());

		edTxtNotes.setSelection(edTxtNotes.getText().length());

		edTxtNotes.requestFocus();

		imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
	}

	private void makeExpandedNoteViewNonEditable() {

		edTxtNotes.setFocusable(false);

		edTxtNotes.setFocusableInTouchMode(false);

		imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
		
		viewEditableNote.setVisibility(View.INVISIBLE);
		
		dismissKeyBoard();
		
	}

}
