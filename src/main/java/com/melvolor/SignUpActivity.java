/*
 * Registration screen for passengers. It collects name, email, mobile number, password, an
 * optional referral code, an optional profile picture and optional card details, then posts them
 * to the sign-up API. The sign-up click checks the network and runs validationsForSigningUp, which
 * copies the cleaned field values into instance fields. If a cropped picture path is set, the
 * image is uploaded first and its returned URL feeds signUp(true); otherwise signUp(false) runs at
 * once. A picture comes from the camera or gallery, passes through the cropper, and its local path
 * is kept in profileImagePath. A parsed user response is stored in appPreferenceManager and leads
 * to phone verification or the passenger menu.
 */
package com.melvolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.adapter.CountryCodeAdapter;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.fileupload.FileUploadApiDelegate;
import com.melvolor.fileupload.ProfileImageUploadAsyncTask;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.ClientTokenModelResponse;
import com.melvolor.model.UserModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.AddCardActivity;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;
import com.melvolor.utils.ValidationRule;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

@SuppressLint("SetJavaScriptEnabled")
public class SignUpActivity extends AbstractFragmentActivity implements
		AppConstants {
	/**
	 * Request codes that onActivityResult switches on. The camera code also names the camera temp
	 * file, so 1001 gives "1001_jat_camera.jpeg". The crop code is passed explicitly by
	 * sendToCropper.
	 */
	private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
	private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
	private static final int REQUEST_PROFILE_PIC_CROP = 203;

	private UserModel userModel;
	/**
	 * Card data sent with sign-up. It starts as an empty model from onCreate and is replaced by
	 * the JSON that AddCardActivity returns.
	 */
	private CardDetailsModel cardDetailsModel;
	private Button btnSignUp;
	private String sessionKey;
	private String userId;
	private String firstName, lastName, email, mobile, password,
			profileImageUrl;
	private String userRole;
	private String notificationSent;
	private String tipValue;
	private Uri profileGalleryUri;

	private ClientTokenModelResponse clientTokenModelResponse;
	private String nonce;

	private EditText etFirstName, etLastName, etEmail, etConfirmPassword,
			etMobile, etPassword, etReferralCode;
	private ImageView imgIconConfirmPassword, imgProfilePic, imgPickPicture,
			imgPickPictureEdit;
	private RelativeLayout rltLayoutCardDetails;

	private TextView txtPrivacyTerms;
	private String resultDisplayStr = "";
	private Activity activity;
	private ApiCallAsyncTask apiCallAsyncTask;

	private Button btnAddCard, btnChangeCard;
	private TextView txtCardNumber;
	private String cardType;
	private String creditCardNo;
	private String cardExpirationDate;
	private String cardCVV;
	/**
	 * countryCode and phoneNumber are set only when every validation check passes; signUp reads
	 * them from here.
	 */
	private String countryCode;
	private String phoneNumber;
	private String cardNumber;
	/**
	 * Used only to show and dismiss the upload progress dialog, while profileImageUploadAsyncTask
	 * does the actual upload.
	 */
	private ProfileImageUploadAsyncTask fileUploadAsyncTaskLoader;
	private Spinner spnCountryId;
	private String spannableFirstString;
	private String spannableSecondString;
	private String spannableThirdString;
	private String spannableForthString;
	private String spannableCompleteString;

	/**
	 * Local path of the cropped profile picture. A non-empty value triggers the upload before
	 * sign-up, shows the edit icon, and adds the remove option to the picker dialog.
	 */
	private String profileImagePath;
	/**
	 * Output location handed to the camera app. The camera returns no data, so this saved value is
	 * the only way back to the photo and is kept across recreation in onSaveInstanceState.
	 */
	private Uri cameraImageUri;
	private NumberFormat formatter;
	private ApiCallAsyncTask tokenApiCallAsyncTask;
	private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;
	private ProgressDialog progressDialog;
	private ProfileImageUploadAsyncTask profileImageUploadAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		formatter = ApplicationController.getNumberFormatter();
		// Created before the UI so that sign-up always has a card object to attach, even when the
		// user never adds a card.
		cardDetailsModel = new CardDetailsModel();
		initUI();
		setStatusBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void initUI() {
		super.initUI();
		// Must be assigned before spannableStringBuilderForPrivacyTerms below, which reads string
		// resources through this field.
		activity = this;
		txtHeader.setText(activity.getResources().getString(R.string.registration));
		ibtnRight.setVisibility(View.INVISIBLE);
		txtPrivacyTerms = (TextView) findViewById(R.id.txt_privacy_terms);
		spannableStringBuilderForPrivacyTerms();
		btnSignUp = (Button) findViewById(R.id.btn_signup_profile);
		etReferralCode = (EditText) findViewById(R.id.et_referral);
		spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
		etFirstName = (EditText) findViewById(R.id.et_firstname);
		etLastName = (EditText) findViewById(R.id.et_lastname);
		etEmail = (EditText) findViewById(R.id.et_email_profile);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etPassword = (EditText) findViewById(R.id.et_password_profile);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_profile);
		btnAddCard = (Button) findViewById(R.id.btn_add_card);
		imgIconConfirmPassword = (ImageView) findViewById(R.id.img_icon_confirm_profile);
		rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_layout_cardetails);

		txtNotificationCount.setVisibility(View.INVISIBLE);
		rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_added_card);
		btnChangeCard = (Button) findViewById(R.id.btn_change_card);
		txtCardNumber = (TextView) findViewById(R.id.txt_card_no);
		// The added-card summary stays hidden until a card comes back from AddCardActivity.
		rltLayoutCardDetails.setVisibility(View.GONE);

		imgProfilePic = (ImageView) findViewById(R.id.img_profile_pic);
		imgPickPicture = (ImageView) findViewById(R.id.img_pick_picture);
		imgPickPictureEdit = (ImageView) findViewById(R.id.img_pick_picture_edit);

		// Fonts, listeners and the country spinner are set only after every view above has been
		// looked up, since each of them dereferences those fields.
		setTypeFace();
		setListeners();
		setCountryCodeToSpinner();
	}

	private void setListeners() {
		SignUpOnClickListener signUpOnClickListener = new SignUpOnClickListener();
		btnSignUp.setOnClickListener(signUpOnClickListener);
		etConfirmPassword.addTextChangedListener(new ConfirmPasswordTextWatcher());
		etPassword.addTextChangedListener(new PasswordTextWatcher());
		AddOrChangeCardDetailsListener addOrChangeCardDetailsListener = new AddOrChangeCardDetailsListener();
		btnAddCard.setOnClickListener(addOrChangeCardDetailsListener);
		btnChangeCard.setOnClickListener(addOrChangeCardDetailsListener);

		UploadProfileImageOnClickListener uploadProfileImageOnClickListener = new UploadProfileImageOnClickListener();
		imgProfilePic.setOnClickListener(uploadProfileImageOnClickListener);
		imgPickPicture.setOnClickListener(uploadProfileImageOnClickListener);
		imgPickPictureEdit.setOnClickListener(uploadProfileImageOnClickListener);

		etMobile.addTextChangedListener(new MobileNumberTextWatcher());
	}

	public class UploadProfileImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showImagePickerDialog(REQUEST_PROFILE_PIC_CAMERA, REQUEST_PROFILE_PIC_GALLERY, "profile", activity);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a cancelled camera, gallery, crop or card screen
		// leaves the current state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROFILE_PIC_CAMERA:
				// The camera wrote its photo to cameraImageUri, so the intent data is not read
				// here.
				sendToCropper(cameraImageUri, "profile_image");
				break;
			case REQUEST_PROFILE_PIC_GALLERY:
				// The gallery returns the chosen image's URI in the intent data, which then goes
				// to the cropper under the same output name as camera shots.
				profileGalleryUri = data.getData();
				sendToCropper(profileGalleryUri, "profile_image");
				break;
			case REQUEST_PROFILE_PIC_CROP:
				// If the cropper reports no output URI, the code falls back to the camera URI and
				// the camera file name so that a path can still be built.
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				Uri profileImageUri = result.getUri();
				String croppedImageName = "profile_image";
				if (profileImageUri == null) {
					profileImageUri = cameraImageUri;
					croppedImageName = getCameraImageName(REQUEST_PROFILE_PIC_CAMERA);
				}
				String croppedImagePath = profileImageUri.getPath();
				// A content URI's path is not a file path, so the path is rebuilt from the cache
				// file of the same name that getTempUri created for the cropper. createNewFile
				// does not overwrite an existing file, so the cropped data is kept. When external
				// storage is not mounted, getTempFile returns null and the path stays unset.
				if ("content".equals(profileImageUri.getScheme())) {
					File croppedFile = getTempFile(croppedImageName);
					croppedImagePath = croppedFile != null ? croppedFile.getAbsolutePath() : null;
				}
				// An empty or null path leaves the previously chosen picture in place.
				if (!TextUtils.isEmpty(croppedImagePath)) {
					setProfileImagePath(croppedImagePath);
				}
				break;
				// Fills the mobile field from the PHONE_NUMBER extra, or clears it when there is
				// no intent or no extra.
				case 5453:
					this.etMobile.setText(data == null || data.getStringExtra("PHONE_NUMBER") == null ?
										  "" : data.getStringExtra("PHONE_NUMBER"));
					break;
				// Result of AddCardActivity, which both card buttons start with 9191. The card
				// JSON replaces cardDetailsModel, its number is shown, and the add button is
				// swapped for the card summary with its change button.
				case 9191:
					if ((data != null) && data.hasExtra("cardDetailsJson")) {
	                    String cardJson = data.getStringExtra("cardDetailsJson");
	                    cardDetailsModel = gson.fromJson(cardJson, CardDetailsModel.class);
	                    txtCardNumber.setText(cardDetailsModel.getCardNumber());
	                    rltLayoutCardDetails.setVisibility(View.VISIBLE);
	                    btnAddCard.setVisibility(View.GONE);
	                }
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Applies the bundled font to most form fields, the terms text and the sign-up button.
	 */
	private void setTypeFace() {
		Typeface myriadProRegular = createTypeFace("VarelaRound-Regular.ttf");
		etFirstName.setTypeface(myriadProRegular);
		etLastName.setTypeface(myriadProRegular);
		etEmail.setTypeface(myriadProRegular);
		etMobile.setTypeface(myriadProRegular);
		etPassword.setTypeface(myriadProRegular);
		txtPrivacyTerms.setTypeface(myriadProRegular);
		btnSignUp.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
	}

	/**
	 * One span class serves both links; the flag picks which SCREEN_NAME value
	 * TermsOfServiceActivity receives.
	 */
	private class TermsAndPrivacyClickableSpan extends ClickableSpan {
		private boolean isPrivacyPolicy;

		public TermsAndPrivacyClickableSpan(boolean isPrivacyPolicy) {
			this.isPrivacyPolicy = isPrivacyPolicy;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The link colour is set before calling super, because super.updateDrawState paints
			// the text with ds.linkColor.
			ds.linkColor = getResources().getColor(R.color.privacy_color);
			super.updateDrawState(ds);
		}

		@Override
		public void onClick(View widget) {
			Bundle bundle = new Bundle();
			if (this.isPrivacyPolicy) {
				bundle.putString("SCREEN_NAME", "PRIVACY_POLICY");
			} else {
				bundle.putString("SCREEN_NAME", "TERMS_AND_CONDITION");
			}
			goToActivity(activity, TermsOfServiceActivity.class, bundle);
		}
	}

	/**
	 * Builds "<intro> \n<privacy> <and> <terms>" and makes the privacy and terms parts bold,
	 * coloured and clickable. Ranges come from indexOf, so each part must not appear earlier in
	 * the string. Example: an intro of 30 characters plus " \n" puts "Privacy Policy" at 32 to 46,
	 * the " and " part starts at 46, and terms runs from 51 to the end.
	 */
	private void spannableStringBuilderForPrivacyTerms() {
		spannableFirstString = activity.getResources().getString(
				R.string.sign_up_screen_privacy_policy)
				+ " \n";
		spannableSecondString = activity.getResources().getString(R.string.privacy_policy);
		spannableThirdString = " " + activity.getResources().getString(R.string.and) + " ";
		spannableForthString = activity.getResources().getString(R.string.terms_condition);

		spannableCompleteString = spannableFirstString + spannableSecondString
				+ spannableThirdString + spannableForthString;

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
				spannableCompleteString);

		// The privacy range ends where the " and " part begins, so the connector word stays plain.
		stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
				spannableCompleteString.indexOf(spannableSecondString),
				spannableCompleteString.indexOf(spannableThirdString),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.color_btn)), spannableCompleteString
				.indexOf(spannableSecondString), spannableCompleteString
				.indexOf(spannableThirdString),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// The terms range runs to the end of the string, since terms is the last part.
		stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
				spannableCompleteString.indexOf(spannableForthString),
				spannableCompleteString.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.color_btn)), spannableCompleteString
				.indexOf(spannableForthString), spannableCompleteString
				.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan privacyClickableSpan = new TermsAndPrivacyClickableSpan(
				true);
		stringBuilder.setSpan(privacyClickableSpan, spannableCompleteString
				.indexOf(spannableSecondString), spannableCompleteString
				.indexOf(spannableThirdString),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan termsClickableSpan = new TermsAndPrivacyClickableSpan(
				false);
		stringBuilder.setSpan(termsClickableSpan, spannableCompleteString
				.indexOf(spannableForthString), spannableCompleteString
				.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		txtPrivacyTerms.setText(stringBuilder);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, and
		// the links would not open.
		txtPrivacyTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	/**
	 * Masks a card number to its last two digits, for example "4111111111111111" becomes "xxxx
	 * xxxx xxxx 11". Null or one-character values stay unchanged.
	 */
	private void getFormattedCardNo() {
		if (cardNumber != null && cardNumber.length() >= 2) {
			cardNumber = "xxxx xxxx xxxx "
					+ cardNumber.substring(cardNumber.length() - 2,
							cardNumber.length());
		}
	}

	/**
	 * Callback for CommonInfoDialog. It does nothing, so pressing OK only closes the dialog.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String communication) {
		}
	}

	/**
	 * Checks the fields in a fixed order, shows a dialog for the first failure only and returns
	 * false. Only when every check passes are countryCode and phoneNumber set and true returned.
	 */
	private boolean validationsForSigningUp() {

		boolean isValid = false;
		firstName = etFirstName.getText().toString().trim();
		lastName = etLastName.getText().toString().trim();
		email = etEmail.getText().toString().trim();
		mobile = etMobile.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces count toward its length and
		// must match the confirmation.
		password = etPassword.getText().toString();

		// A single replace halves each run of spaces, so it is repeated until none is left. For
		// example, "Anna   Marie" with three spaces becomes "Anna  Marie", then "Anna Marie".
		while (firstName.contains("  ")) {
			firstName = firstName.replace("  ", " ");
		}
		while (lastName.contains("  ")) {
			lastName = lastName.replace("  ", " ");
		}

		ValidationRule validationRule = new ValidationRule();
		AlertDialogMessage alertDialogMessage = new AlertDialogMessage();
		if (firstName.equalsIgnoreCase("")) {
			showDialog(
					activity.getResources().getString(R.string.msg_first_name),
					"", true);
		} else if (!validationRule.isValidFullName(firstName)) {
			showDialog(
					activity.getResources().getString(
							R.string.invalid_first_name), "", true);
		} else if (lastName.equalsIgnoreCase("")) {
			showDialog(
					activity.getResources().getString(R.string.msg_last_name),
					"", true);
		} else if (!validationRule.isValidFullName(lastName)) {
			showDialog(
					activity.getResources().getString(
							R.string.invalid_last_name), "", true);
		} else if (email.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_email),
					"", true);
		} else if (!validationRule.isValidEmail(email)) {
			showDialog(
					activity.getResources().getString(R.string.invalid_email),
					"", true);
		} else if (email.contains(" ")) {
			showDialog(
					activity.getResources().getString(R.string.invalid_email),
					"", true);
		}
		else if (mobile.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_mobile),
					"", true);
		} else if (mobile.length() != 10) {
			showDialog(
					activity.getResources().getString(R.string.invalid_mobile),
					"", true);
		} else if (password.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_password),
					"", true);
		} else if (!validationRule.isPasswordLengthValid(password)) {
			showDialog(
					activity.getResources().getString(
							R.string.invalid_password_lenght), "", true);
		} else {
			// The confirmation is read only after the password itself has passed both checks.
			String confirmPassword = etConfirmPassword.getText().toString();
			if (confirmPassword.equalsIgnoreCase("")) {
				showDialog(activity.getResources().getString(
						R.string.msg_confirm_password), "", true);
			} else if (!password.equals(confirmPassword)) {
				showDialog(activity.getResources().getString(
						R.string.invalid_confirm_password), "", true);
			} else {
				// The string form of the selected spinner item becomes the country code sent with
				// the phone number.
				countryCode = spnCountryId.getSelectedItem().toString();

				phoneNumber = mobile;
				isValid = true;
			}
		}
		return isValid;
	}

	private Uri getTempUri(String temp) {
		Uri uri = null;
		File tempFile;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			tempFile = getTempFile(temp);
			uri = Uri.fromFile(tempFile);
		} else {
			tempFile = getTempFile(temp);
			uri = CommonUtils.getFileUriForNougat(activity, tempFile);
		}
		return uri;

	}

	/**
	 * Creates an empty file named temp in the external cache directory, or in the internal cache
	 * when that directory is null. It returns null when external storage is not mounted. An
	 * IOException from createNewFile is ignored and the File is still returned.
	 */
	private File getTempFile(String temp) {
		File imageFile;
		if (isSDCARDMounted()) {

			if (getExternalCacheDir() != null) {
				imageFile = new File(getExternalCacheDir(), temp);
			} else {
				imageFile = new File(getCacheDir(), temp);
			}
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
			}

		} else {
			return null;
		}
		return imageFile;
	}

	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Fills the spinner from the country code array and preselects the "+91" entry, found through
	 * CommonUtils.getCountryCodePosition.
	 */
	private void setCountryCodeToSpinner() {
		String[] countryList = getResources().getStringArray(
				R.array.array_country_code);
		CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(
				activity, countryList);
		spnCountryId.setAdapter(countryCodeAdapter);
		spnCountryId.setSelection(CommonUtils.getInstance()
				.getCountryCodePosition("+91", activity));
	}

	/**
	 * The cancelable flag is applied after show(), on the dialog just created.
	 */
	private void showDialog(String dialogText, String title, boolean cancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), dialogText,
				title, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}

	/**
	 * Starts the cropper with a fixed 1:1 square and JPEG output at quality 50, written to a cache
	 * file named imageName. Its result returns under REQUEST_PROFILE_PIC_CROP. A null URI starts
	 * nothing.
	 */
	public void sendToCropper(Uri uri, String imageName) {
		if (uri != null) {
			Intent cropperIntent = CropImage.activity(uri)
					.setAspectRatio(1, 1)
					.setFixAspectRatio(true)
					.setGuidelines(CropImageView.Guidelines.ON)
					.setActivityTitle("Cropper")
					.setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
					.setOutputCompressQuality(50)
					.setOutputUri(getTempUri(imageName)).getIntent(activity);
			startActivityForResult(cropperIntent, REQUEST_PROFILE_PIC_CROP);
		}
	}

	/**
	 * When a picture is chosen, shows the edit icon instead of the pick icon, and the reverse when
	 * none is chosen.
	 */
	private void manageProfileEditStatus() {
		if (isProfilePicEdit()) {
			imgPickPicture.setVisibility(View.GONE);
			imgPickPictureEdit.setVisibility(View.VISIBLE);
		} else {
			imgPickPicture.setVisibility(View.VISIBLE);
			imgPickPictureEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Item positions are 0 camera, 1 gallery and 2 remove. The remove item exists only when a
	 * picture is set, so case 2 can only be reached then.
	 */
	public void showImagePickerDialog(final int requestCameraId,
			final int requestGalleryId, final String type,
			final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String[] items;
		if (isProfilePicEdit()) {
			builder.setTitle(activity
					.getString(R.string.image_upload_edit_title));
			items = new String[] {
					activity.getString(R.string.pick_from_camera),
					activity.getString(R.string.pick_from_gallery),
					activity.getString(R.string.remove_profile_image) };
		} else {
			builder.setTitle(activity.getString(R.string.image_upload_title));
			items = new String[] {
					activity.getString(R.string.pick_from_camera),
					activity.getString(R.string.pick_from_gallery) };
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Logger.debug("Camera is clicked");
					takeProfilePictureFromCamera(requestCameraId, activity);
					break;
				case 1:
					Logger.debug("Gallery is clicked");
					takePictureFromGallery(requestGalleryId, activity);
					break;
				case 2:
					removeProfilePic();
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The output URI is stored in cameraImageUri before launch, because onActivityResult needs it
	 * to find the photo.
	 */
	private void takeProfilePictureFromCamera(int requestId, Activity activity) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String imageFileName = getCameraImageName(requestId);
		cameraImageUri = getTempUri(imageFileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, requestId);
	}

	/**
	 * Builds names such as "1001_jat_camera.jpeg" from the request code and the lower-cased JPEG
	 * format name.
	 */
	private String getCameraImageName(int requestId) {
		String imageFileName = requestId + "_jat_camera" + "."
				+ Bitmap.CompressFormat.JPEG.name().toLowerCase();
		return imageFileName;
	}

	/**
	 * Opens any app that can return an image through a chooser; the picked URI comes back in
	 * onActivityResult.
	 */
	private void takePictureFromGallery(int requestId, Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"), requestId);
	}

	/**
	 * Clearing the image URI first forces a reload, because ImageView skips setImageURI for the
	 * same URI and each crop reuses the "profile_image" file. An empty path restores the default
	 * drawable. The pick and edit icons are then updated to match.
	 */
	public void setProfileImagePath(String profileImagePath) {
		this.profileImagePath = profileImagePath;
		if (!TextUtils.isEmpty(profileImagePath)) {
			imgProfilePic.setImageURI(null);
			imgProfilePic.setImageURI(Uri.parse(profileImagePath));
		} else {
			imgProfilePic.setImageResource(R.drawable.img_profile_pic);
		}
		manageProfileEditStatus();
	}

	private class MobileNumberTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * setText here fires this watcher again, so several leading zeros are removed one per
		 * call, for example "009..." to "09..." and then to "9...".
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Drop a leading zero from the mobile number
			if (etMobile.getText().toString().startsWith("0"))
				etMobile.setText(etMobile.getText().delete(0, 1));

		}
	}

	/**
	 * Builds the sign-up request from the fields set by validation. profileImageUrl is null when
	 * no picture was uploaded. The card flag comes from preferences, and cardDetailsModel is
	 * attached even when it is still empty. After an image upload, the task's own progress bar is
	 * hidden.
	 */
	private void signUp(boolean isUploadProfileImage) {
		try {
			mobile = phoneNumber;
			UserModel userModel = new UserModel();
			userModel.setFirstName(firstName);
			userModel.setLastName(lastName);
			userModel.setEmail(email);
			userModel.setPhoneNo(mobile);
			userModel.setPhoneNoCode(countryCode);
			userModel.setPassword(password);
			userModel.setPhotoUrl(profileImageUrl);

			// A blank or whitespace-only referral code is sent as an empty string rather than left
			// unset.
			if ((etReferralCode.getText() != null)
					&& (etReferralCode.getText().toString().trim().length() > 0)) {
				userModel.setReferralCode(etReferralCode.getText().toString()
						.trim());
			} else {
				userModel.setReferralCode("");
			}
			userModel.setPhoneNo(mobile);
			userModel.setPhoneNoCode(countryCode);
			if (appPreferenceManager.getIsCardAvailable()) {
				userModel.setCardAvailable(true);

			} else {
				userModel.setCardAvailable(false);
			}
			userModel.setCreditCardDetails(cardDetailsModel);
			apiCallAsyncTask = AsyncTaskForRequest.getSignUpApiTask(userModel,
					activity, new SignUpApiCallResult());
			if (!isUploadProfileImage) {
				apiCallAsyncTask.setProgressBarMessage(activity.getResources()
						.getString(R.string.register_wait));
				apiCallAsyncTask.setProgressBarCancellable(false);
				apiCallAsyncTask.setProgressBarVisible(true);
			}else{
				apiCallAsyncTask.setProgressBarVisible(false);
			}
			apiCallAsyncTask.execute(apiCallAsyncTask);
		} catch (Exception e) {
		}
	}

	/**
	 * Checks the network first and then validates. A chosen picture is uploaded before sign-up;
	 * otherwise sign-up starts at once.
	 */
	private class SignUpOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
				Toast.makeText(
						activity,
						getResources().getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			} else if (validationsForSigningUp()) {
				if (!TextUtils.isEmpty(profileImagePath)) {
					uploadProfileImage();
				} else {
					signUp(false);
				}
			}
		}
	}

	/**
	 * A response that parses to no user does nothing, so the user stays on this screen. Otherwise
	 * the upload dialog is closed if it is still up, the user's fields and card number are stored
	 * in preferences, and the next screen is chosen.
	 */
	private class SignUpApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			userModel = responseParser.getUserModel(result);
			if (userModel != null) {
				if (fileUploadAsyncTaskLoader != null
						&& fileUploadAsyncTaskLoader.isProgressDialogVisible()) {
					fileUploadAsyncTaskLoader.dismissProgressDailog();
				}
				appPreferenceManager.setUserData(result);
				Logger.debug("Login Response received");
				sessionKey = userModel.getApiSessionKey();

				// This screen signs up passengers (role "5"), who go on to the passenger screens.
				userRole = "5";
				userId = userModel.getUserId();
				firstName = userModel.getFirstName();
				lastName = userModel.getLastName();
				email = userModel.getEmail();
				mobile = userModel.getPhoneNo();
				profileImageUrl = userModel.getPhotoUrl();
				notificationSent = userModel.getNotificationStatus();
				tipValue = userModel.getTip();

				// A card number returned by the server is saved; otherwise the stored card number
				// is cleared to an empty string.
				CardDetailsModel cardDetailsModel = userModel
						.getCreditCardDetails();
				if (cardDetailsModel != null) {
					creditCardNo = cardDetailsModel.getCardNumber();
				}

				userModel.setPhoneNo(mobile);
				if (cardDetailsModel != null
						&& cardDetailsModel.getCardNumber() != null) {
					userModel.setCreditCardDetails(cardDetailsModel);
					appPreferenceManager.setCreditCardNo(cardDetailsModel
							.getCardNumber());

				} else {
					appPreferenceManager.setCreditCardNo("");
				}
				appPreferenceManager.setUserData(result);
				appPreferenceManager.setSessionKey(sessionKey);
				appPreferenceManager.setUserRole(userRole);
				appPreferenceManager.setUserId(userId);
				appPreferenceManager.setFirstName(firstName);
				appPreferenceManager.setLastName(lastName);
				appPreferenceManager.setEmail(email);
				appPreferenceManager.setMobile(mobile);
				appPreferenceManager.setNotificationSent(notificationSent);
				appPreferenceManager.setTipValue(tipValue);
				// Only an explicit false verification flag leads to PhoneVerificationActivity,
				// with IS_PASSENGER true because the role is always "5" here. A null or true flag
				// goes straight to the passenger menu.
				if(userModel != null && userModel.isVerified() != null && !userModel.isVerified()){
					Bundle bundle = new Bundle();
		            bundle.putBoolean("IS_PASSENGER", userRole.equalsIgnoreCase("5"));
					switchToActivity(activity,
							PhoneVerificationActivity.class, bundle);
				}else{
					switchToActivity(activity,
							PassengerMenuActivity.class, null);
				}
			}
		}
	}

	/**
	 * Shows a progress dialog through one task instance and uploads the file as the "fileName"
	 * part through another, to the server base address plus the image upload path. The outcome
	 * arrives in ProfileImageUploadResult.
	 */
	private void uploadProfileImage() {
		if (profileImagePath != null) {
			fileUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(
					activity);
			profileImageUploadAsyncTask = new ProfileImageUploadAsyncTask(
					new ProfileImageUploadResult(), null);
			profileImageUploadAsyncTask.addFilePart("fileName",
					profileImagePath);
			profileImageUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP
					+ AbstractApiModel.USER_IMAGE_UPLOAD);
			profileImageUploadAsyncTask.setActivity(activity);
			fileUploadAsyncTaskLoader.initProgressDialog(true);
			fileUploadAsyncTaskLoader.showDialog();
			profileImageUploadAsyncTask
					.execute(profileImageUploadAsyncTask);
		}
	}

	private class ProfileImageUploadResult implements FileUploadApiDelegate {
		@Override
		public void preExecute() {
		}

		/**
		 * A null result does nothing. A response holding an HTML page is treated as a failure and
		 * a toast is shown. Otherwise the returned image URL is parsed, and sign-up runs only when
		 * that URL is non-empty.
		 */
		@Override
		public void postExecute(String result) {
			if (result != null) {
				if (result.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(
							R.string.something_went_wrong));
					if (fileUploadAsyncTaskLoader != null) {
						fileUploadAsyncTaskLoader.dismissProgressDailog();
					}
				} else {
					if (fileUploadAsyncTaskLoader != null) {
						fileUploadAsyncTaskLoader.dismissProgressDailog();
					}
					profileImageUrl = responseParser
							.getUserImageUploadResponseModel(result);
					if (!TextUtils.isEmpty(profileImageUrl)) {
						signUp(true);
					}
				}
			}
		}

		@Override
		public void publishProgress(Integer[] values) {
		}

		/**
		 * Closes the upload progress dialog; sign-up is not attempted after an upload error.
		 */
		@Override
		public void onError(String error) {
			fileUploadAsyncTaskLoader.dismissProgressDailog();
		}
	}

	/**
	 * Keeps the camera output URI, so that a camera result delivered after recreation can still be
	 * found.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraImageUri != null) {
			outState.putString("cameraImageUri", cameraImageUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key is present only when a camera capture had been started before the state was
		// saved.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			cameraImageUri = Uri.parse(savedInstanceState
					.getString("cameraImageUri"));
		}
	}

	/**
	 * This watcher and PasswordTextWatcher each compare their own field with the other, so the
	 * match icon updates whichever field changes. A match also requires non-empty text.
	 */
	private class ConfirmPasswordTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String password = etPassword.getText().toString();
			if (s.toString().equals(password)
					&& !s.toString().equalsIgnoreCase("")) {
				imgIconConfirmPassword
						.setImageResource(R.drawable.img_confirm_password_matched);
			} else {
				imgIconConfirmPassword
						.setImageResource(R.drawable.icon_confirm_password_profile);
			}
		}
	}

	private class PasswordTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String password = etConfirmPassword.getText().toString();
			if (s.toString().equals(password)
					&& !s.toString().equalsIgnoreCase("")) {
				imgIconConfirmPassword
						.setImageResource(R.drawable.img_confirm_password_matched);
			} else {
				imgIconConfirmPassword
						.setImageResource(R.drawable.icon_confirm_password_profile);
			}
		}
	}

	/**
	 * The add and change buttons share this listener; both open AddCardActivity under request code
	 * 9191.
	 */
	private class AddOrChangeCardDetailsListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, AddCardActivity.class);
			startActivityForResult(intent, 9191);
		}
	}

	/**
	 * Deletes the local cropped file if there is one, then clears the path.
	 * setProfileImagePath("") restores the default image and the pick icons.
	 */
	private void removeProfilePic() {
		if (!TextUtils.isEmpty(profileImagePath)) {
			deleteProfilePic();
		}
		manageProfileEditStatus();
		setProfileImagePath("");
	}

	/**
	 * The delete result does not change anything; the path is cleared by the caller either way.
	 */
	private void deleteProfilePic() {
		File file = new File(profileImagePath);
		boolean deleted = file.delete();
		if(deleted){
		}
	}

	/**
	 * Any non-empty path counts as a chosen picture, which decides the picker dialog's items and
	 * the icon shown.
	 */
	private boolean isProfilePicEdit() {
		return !TextUtils.isEmpty(profileImagePath);
	}
}
