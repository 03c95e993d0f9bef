package com.DalveFen.Screens.activities;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private DatePickerDialog datePickerDialog;
	private EditText edTxtServiceDate;

	private ActivityIndicator activityIndicator;
	private ActivityMode activityMode;
	private SessionManager sessionManager;
	private RequestMaker requestMaker;
	private FirebaseAnalytics mFirebaseAnalytics;
	private ExecutorService executorService;
	private boolean isReminderPages;
	private long id, workOrderId,workOrderNumber;
	private String serviceTitle;
	private String reminderNotes = "";
	@SuppressWarnings("unused")
    private static final String TAG = ServiceDetail.class.getName();

	private boolean isActivityRunning;
	private Intent intent;

	private ServiceInventoryPartsDetails inventoryPartsDetails = null;
	private Vehicle vehicle;
	private Service service;
	private Service originalService;
	private RelativeLayout rltWholeLayout;
	private TextInputLayout tILTitle, textInputLayoutServiceDate, tILTotalCost, textILLabourCost, textILPartCost, textInputLayoutShop, edTxtTaxCost, edTxtOther;

	private EditText edTxtServiceTitle, edTxtTax, edTxtNotes;
	private EditText edTxtOdometer, edTxtLabourCost, edTxtOtherCost, edTxtShop;
	private EditText etOtherPartValues, edTxtRate, edTxtHour;
	private TextInputLayout textInputLayoutOdometer;

	private RelativeLayout rltTabBar;
	private double workOrderOdometer;
	private boolean isComeFromWorkOrder;
	private String costInfoId = "";
	private String notesFromBundle = "";

	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
		{

			switch (textView.getId())
			{
				case R.id.edTxtServiceTitle:
					if (id == EditorInfo.IME_ACTION_NEXT)
					{
						if (popupWindow.isShowing())
							popupWindow.dismiss();
						hideSoftKeyboard(ServiceDetail.this);
						edTxtServiceDate.requestFocus();
						datePickerDialog.show();
						return true;
					}

					break;

				case R.id.edTxtShop:
					if (id == EditorInfo.IME_ACTION_NEXT)
					{
						if (popupWindow.isShowing())
							popupWindow.dismiss();
					}

					break;
			}
			return false;
		}
	};

	TextWatcher partsCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == etOtherPartValues)
				addTotal(0.0);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};

	TextWatcher rateTextChangeWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtRate)
			{
				String newRate = inputValue.toString();
				String hour = edTxtHour.getText().toString();
				try
				{
					double labourCost = Double.parseDouble(newRate) * Double.parseDouble(hour);
					double floor = (Math.floor(labourCost * 100.0) / 100.0);
					edTxtLabourCost.setText(String.valueOf(floor));
					addTotal(0.0);
				} catch (Throwable throwable)
				{
					throwable.printStackTrace();
					edTxtLabourCost.setText("");
					addTotal(0.0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};

	TextWatcher hourTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtHour)
			{
				String rate = edTxtRate.getText().toString();
				String newHour = inputValue.toString();
				try
				{
					double labourCost = Double.parseDouble(rate) * Double.parseDouble(newHour);
					double floor = (Math.floor(labourCost * 100.0) / 100.0);
					edTxtLabourCost.setText(String.valueOf(floor));
					addTotal(0.0);
				} catch (Throwable throwable)
				{
					throwable.printStackTrace();
					addTotal(0.0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};

	TextWatcher otherCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtOtherCost)
			{
				String newOtherCost = inputValue.toString();
				addTotal(0.0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
		                              int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};

	TextWatcher taxCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtTax)
			{
				String newTax = inputValue.toString();
				addTotal(0.0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
		                              int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};

	TextWatcher labourCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtLabourCost)
			{
				String labourCost = inputValue.toString();
				addTotal(0.0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
		                              int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};

	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			Calendar cal = Calendar.getInstance();
			cal.set(selectedYear, selectedMonth, selectedDay);

			service.setServiceDate(cal.getTime());

			String formattedServDate = DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate());
			edTxtServiceDate.setText(formattedServDate);
			edTxtOdometer.requestFocus();
			edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
		}
	};

	OnRequestListener onRequestListener = new OnRequestListener()
	{

		@Override
		public void onPreRequest(String requestIdentifier)
		{
		}

		@Override
		public void onResponse(String requestIdentifier, String responseString, Map<String, Object> options)
		{
			try
			{
				JSONObject responseJson = new JSONObject(responseString);

				if (requestIdentifier.equalsIgnoreCase("addServices"))
				{
					parseAddRecord(responseJson);
				} else if (requestIdentifier.equalsIgnoreCase("getInventoryPartsInfo"))
				{
					parseGetAllParts(responseString);
				} else if (requestIdentifier.equalsIgnoreCase("updateServices"))
				{
					parseUpdateRecord(responseJson);
					if (intent != null)
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				} else if (requestIdentifier.equalsIgnoreCase("searchPredictiveText"))
				{
					parseGetAllPredictive(responseString);
				} else
				{
					activityIndicator.dismissWithMessage(R.string.fail);
					showAlertMessage("Alert", "message");
				}
			} catch (JSONException e)
			{
				activityIndicator.dismissWithMessage(R.string.fail);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String requestIdentifier, Exception error, Map<String, Object> options)
		{
		}
	};

	private List<FolderInformation> folderInformationList = new ArrayList<FolderInformation>();
	private long folderId = 0;

	// SUGGESTION (Begin)
	private PopupWindow popupWindow = null;
	private RecyclerView suggestionRecyclerView = null;
	private SuggestionAdapter suggestionAdapter;
	private Button btnDismiss = null;
	OnItemClickedListener onItemClickedListener = new OnItemClickedListener()
	{
		@Override
		public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View itemView)
		{

		}

		@Override
		public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position)
		{

			popupWindow.dismiss();
			dismissKeyBoard();

			try
			{
				if (edTxtNotes.hasFocus())
				{
					edTxtNotes.clearFocus();
					edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
				} else if (edTxtServiceTitle.hasFocus())
				{
					edTxtServiceTitle.clearFocus();
					edTxtServiceTitle.setText(suggestionAdapter.suggestionList.get(position));
				} else if (edTxtShop.hasFocus())
				{
					edTxtShop.clearFocus();
					edTxtShop.setText(suggestionAdapter.suggestionList.get(position));
				} else if (etSuggestionCustomFieldValue.hasFocus())
				{
					etSuggestionCustomFieldValue.clearFocus();
					etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
				}
			} catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		@Override
		public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View itemView)
		{
		}
	};
	private EditText etSuggestionCustomFieldValue;
	// SUGGESTION (End)


	private Dialog mUnitTypeDialog = null;
	private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<InventoryPartsDetails>();
	private List<InventoryPartsInfo> inventoryPartsInfoListFromDataBase = new ArrayList<InventoryPartsInfo>();
	private HashSet<InventoryPartsDetails> unusedInventory = new HashSet<>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		sessionManager = SessionManager.getInstance();
		requestMaker = RequestMaker.getInstance();
		activityIndicator = new ActivityIndicator(this);
		executorService = Executors.newSingleThreadExecutor();
		if (savedInstanceState == null)
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				activityMode = (ActivityMode) bundle.get("KEY_ACTIVITY_MODE");
				id = bundle.getLong("KEY_LOCAL_ID");
				serviceTitle = bundle.getString("KEY_SERVICE_TITLE");
				if (bundle.containsKey("KEY_SERVICE_NOTES"))
				{
					reminderNotes = bundle.getString("KEY_SERVICE_NOTES");
				}

				if (bundle.containsKey("KEY_WORK_ORDER_ID"))
				{
					workOrderId = bundle.getLong("KEY_WORK_ORDER_ID");
					inventoryPartsDetails = bundle.getParcelable("INVENTORY_LIST");
					notesFromBundle = bundle.getString("KEY_NOTE");
					costInfoId = bundle.getString("cost_info_id");
					workOrderOdometer = bundle.getDouble("KEY_WORK_ORDER_ODOMETER");
					isComeFromWorkOrder = true;
				}
				if (bundle.containsKey("KEY_WORK_ORDER_NUMBER"))
					workOrderNumber = bundle.getLong("KEY_WORK_ORDER_NUMBER");

				isReminderPages = bundle.getBoolean("IS_REMINDER_DETAILES_PAGES");
				if(isReminderPages)
					sessionManager.setSyncEnable(false);
			}
		} else
		{
			id = savedInstanceState.getLong("KEY_LOCAL_ID");
			activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
			service = (Service) savedInstanceState.get("KEY_SERVICE");
			originalService = (Service) savedInstanceState.get("KEY_SERVICE_COPY");
			vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
		}


		initTabBar();

		initView();

		// SUGGESTION (Begin)
		suggestionInitPop();
		// SUGGESTION (End)
		if (activityMode == ActivityMode.VIEW)
		{
			tILTitle.setHintAnimationEnabled(false);
			textInputLayoutServiceDate.setHintAnimationEnabled(false);
			textInputLayoutOdometer.setHintAnimationEnabled(false);
			tILTotalCost.setHintAnimationEnabled(false);
			textILLabourCost.setHintAnimationEnabled(false);
			textILPartCost.setHintAnimationEnabled(false);
			textInputLayoutShop.setHintAnimationEnabled(false);
			edTxtTaxCost.setHintAnimationEnabled(false);
			edTxtOther.setHintAnimationEnabled(false);
		} else if (activityMode == ActivityMode.ADD)
		{
			textInputLayoutServiceDate.setHintAnimationEnabled(false);
		}
			rltWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					Rect r = new Rect();
					rltWholeLayout.getWindowVisibleDisplayFrame(r);
					int screenHeight = rltWholeLayout.getRootView().getHeight();
					int keypadHeight = screenHeight - r.bottom;
					if (keypadHeight > screenHeight * 0.15)
					{
						rltTabBar.setVisibility(View.GONE);
						if (popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
					else
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								rltTabBar.setVisibility(View.VISIBLE);
							}
						}, 100);

					}
				}
			});

	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	boolean isFinish;


	@Override
	protected void onResume()
	{
		super.onResume();
		if (isFinish)
		{
			if (activityMode == ActivityMode.ADD)
				finish();
		}

		isActivityRunning = true;

		VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);

		requestMaker.setRequestListener(onRequestListener);

		if (vehicle == null)
			VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
		else
			loadRecords();

		recordScreenView();

		// Update badge for all vehicles
		int totalCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
		if (totalCount > 0)
		{
			BadgeUtils.setBadge(ServiceDetail.this, totalCount);
		} else
		{
			BadgeUtils.clearBadge(ServiceDetail.this);
		}
	}

	@Override
	public void recordScreenView()
	{
// Set current screen name.
		String screenName = this.getClass().getSimpleName();
// Set event.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);

		ServiceProvider.removeProviderCallBack(serviceOnDataListCallBack);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		requestMaker.removeRequestListener(onRequestListener);
		executorService.shutdown();

		if (activityIndicator.isShowing())
		{
			activityIndicator.dismiss();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		isActivityRunning = false;
		hideSoftKeyboard(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (activityMode != ActivityMode.VIEW)
		{
			try
			{
				applyChanges();
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		outState.putLong("KEY_LOCAL_ID", id);
		outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
		outState.putSerializable("KEY_SERVICE", service);
		outState.putSerializable("KEY_SERVICE_COPY", originalService);
		outState.putSerializable("KEY_VEHICLE", vehicle);
	}

	private void loadRecords()
	{
		if (service == null)
		{
			ServiceProvider.setProviderCallBack(serviceOnDataListCallBack);
			if (activityMode == ActivityMode.ADD)
			{
				long timeStamp = DateUtility.getCurrentTimeInRoundedMillis();
				ServiceProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, timeStamp);
			} else
			{
				ServiceProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
			}
		} else
		{
			setDataOnView();
		}

		String unit = vehicle.getDistanceUnit().name;
		if (unit.equalsIgnoreCase("Hours"))
			textInputLayoutOdometer.setHint(unit);
	}
}
