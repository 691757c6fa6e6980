/*
 * Shows the signed-in passenger's stored profile and lets the user edit their name, phone number,
 * country code, photo and card. The user JSON is read from AppPreferenceManager and copied into
 * the fields, and a header button switches the screen into edit mode. Saving validates the fields.
 * If a newly cropped photo exists it is uploaded first, and the edit request runs from the upload
 * callback. On a SUCCESS reply the updated model is written back to preferences. Photos go camera
 * or gallery, then the cropper, then a local file, and cards come back from AddCardActivity
 * through onActivityResult.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.LoginActivity;
import com.melvolor.R;
import com.melvolor.adapter.CountryCodeAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.fileupload.FileUploadApiDelegate;
import com.melvolor.fileupload.ProfileImageUploadAsyncTask;
import com.melvolor.model.AddCardResponseModel;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;
import com.melvolor.utils.ValidationRule;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class PassengerProfileActivity extends AbstractFragmentActivity {

    /**
     * Holds either the server-relative photo path from the stored user model or the absolute path
     * of a locally cropped file; a non-empty value is what isProfilePicEdit treats as "a picture
     * exists".
     */
    private String profileImagePath;
    /**
     * Output URI handed to the camera and later to the cropper; it is saved and restored with the
     * instance state so it survives the activity being recreated while the camera is in front.
     */
    private Uri cameraImageUri;
    private Uri profileGalleryUri;
    /**
     * Set after a crop succeeds so that saving uploads the image before sending the edit request;
     * cleared on back, on removal and after a successful save.
     */
    private boolean isImageUpdated = false;
    /**
     * Set by the remove option so that both editProfile and the success handler use an empty photo
     * URL instead of profileImageUrl.
     */
    private boolean isImageRemoved = false;
    private ProfileImageUploadAsyncTask profileImageUploadAsyncTask;
    /**
     * Server photo path sent with the edit request; it starts as the stored model's value and is
     * replaced by the upload response.
     */
    private String profileImageUrl;
    /**
     * Separate upload task instance used only for its progress dialog; the result handlers dismiss
     * the dialog through this reference after a null check.
     */
    private ProfileImageUploadAsyncTask ProfileImageUploadAsyncTaskLoader;
    /**
     * Edit-mode flag read by manageEditingScreen and onBackPressed.
     */
    private boolean isEditingTrue = false;

    // vars regarding credit card details
    private String cardNumber;
    /**
     * Set whenever a card result arrives and cleared on a successful save.
     */
    private boolean isCardChanged = false;
    private String formattedCardNumber;
    /**
     * Card attached to the user model written to preferences on save; it stays null until a card
     * result arrives in this activity instance.
     */
    private CardDetailsModel cardDetailsModel;

    private Activity activity;

    private String passengerName;
    private String passengerEmail;
    private String passengerMobile;
    private String passengerCreditCardNo;
    private String passengerFirstName;
    private String passengerLastName;

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmailProfile;
    private EditText etMobile;
    private Button btnUpdateProfile;
    private UserModel userModel;
    private ImageView imgProfilePic;
    private Spinner spnCountryCode;

    private Button btnAddCard;
    private Button btnChangeCard;
    private AppPreferenceManager appPreferenceManager;

    private ApiCallAsyncTask addCardApiCallAsyncTask;

    private ApiCallAsyncTask apiCallAsyncTask;

    private ImageView imgPickPicture;
    /**
     * Request codes that onActivityResult switches on; the cropper is started with
     * REQUEST_PROFILE_PIC_CROP and its result is matched on the same value.
     */
    private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
    /**
     * The camera request code also names the camera temp file, through getCameraImageName.
     */
    private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
    private static final int REQUEST_PROFILE_PIC_CROP = 203;
    private ImageView imgPickPictureEdit;
    private TextView txtCardNumberTemp;

    /**
     * Phone number from the last loaded model; the success handler compares it with the field to
     * decide whether the number must be re-verified.
     */
    private String phoneNumberBeforeUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before the loading steps because it finds the views and creates
        // appPreferenceManager, which setUserDetailsFromAppPrefs reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_profile);
        initUI();
        setListeners();
        // Replaces the placeholder userModel with the stored one; setCountryCodeToSpinner below
        // depends on this for the selected code.
        setUserDetailsFromAppPrefs();
        // Installs the adapter and then reapplies the country-code selection that setUserDetails
        // set.
        setCountryCodeToSpinner();
        setStatusBar();
        // Runs last so the freshly filled fields start locked in view mode.
        manageEditingScreen();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(etFirstName);
        // In edit mode, back discards unsaved edits by reloading the stored model and clearing the
        // image flags, instead of leaving the screen.
        if (isEditingTrue) {
            setUserDetailsFromAppPrefs();
            isImageUpdated = false;
            isImageRemoved = false;
            isEditingTrue = false;
            manageEditingScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Parses the stored user JSON and pushes it into the fields and the photo view; it is used at
     * start-up and when edits are discarded.
     */
    private void setUserDetailsFromAppPrefs() {
        Gson gson = new Gson();
        userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
        Logger.debug("setUserDetailsFromAppPrefs--->>" + appPreferenceManager.getUserData());
        setUserDetails(userModel);
    }

    @Override
    public void initUI() {
        super.initUI();
        // Kept as a field so the inner listener and delegate classes can pass it as a Context.
        activity = this;

        txtNotificationCount.setVisibility(View.GONE);

        txtHeader.setText(activity.getResources().getString(
                R.string.profile));
        ibtnRight.setImageResource(R.drawable.icon_edit_profile);
        ibtnEditProfile.setVisibility(View.VISIBLE);

        imgProfilePic = (ImageView) findViewById(R.id.img_profile_pic);
        etFirstName = (EditText) findViewById(R.id.et_firstname);
        etLastName = (EditText) findViewById(R.id.et_lastname);
        etEmailProfile = (EditText) findViewById(R.id.et_email_profile);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        btnUpdateProfile = (Button) findViewById(R.id.btn_update_profile);
        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
        // The spinner stays locked until manageEditingScreen enables it in edit mode.
        spnCountryCode.setEnabled(false);
        spnCountryCode.setClickable(false);
        txtCardNumberTemp = (TextView) findViewById(R.id.txt_card_no_temp);
        btnAddCard = (Button) findViewById(R.id.btn_add_card);
        btnChangeCard = (Button) findViewById(R.id.btn_change_card);
        imgProfilePic = (ImageView) findViewById(R.id.img_profile_pic);
        imgPickPicture = (ImageView) findViewById(R.id.img_pick_picture);
        imgPickPictureEdit = (ImageView) findViewById(R.id.img_pick_picture_edit);

        // Placeholder until setUserDetailsFromAppPrefs replaces it with the parsed stored model.
        userModel = new UserModel();
        appPreferenceManager = new AppPreferenceManager(activity);

        setHeaderTypeface();
        setStatusBar();

    }

    /**
     * The profile image and both pick icons share one listener, so tapping any of them opens the
     * same picker dialog.
     */
    private void setListeners() {

        ibtnEditProfile.setOnClickListener(new EditProfileOnClickListener());
        btnUpdateProfile.setOnClickListener(new UpdateProfileOnClickListener());
        ibtnLeft.setOnClickListener(new LeftButtonOnClickListener());
        btnChangeCard.setOnClickListener(new AddCardListener());
        btnAddCard.setOnClickListener(new AddCardListener());
        imgProfilePic.setOnClickListener(new UploadProfileImageOnClickListener());
        imgPickPicture.setOnClickListener(new UploadProfileImageOnClickListener());
        imgPickPictureEdit.setOnClickListener(new UploadProfileImageOnClickListener());
        etMobile.addTextChangedListener(new MobileNumberTextWatcher());
    }

    private void setCountryCodeToSpinner() {
        String[] countryList = getResources().getStringArray(R.array.array_country_code);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);
        spnCountryCode.setAdapter(countryCodeAdapter);
        // Maps the stored phone code to its index in the country-code array.
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));
    }



    /**
     * Copies a user model into the passenger fields, the input views and the photo view, and picks
     * which card buttons to show; it runs on load, on discard and after a successful save.
     */
    private void setUserDetails(UserModel userModel) {
        // Resets the re-verification baseline each time a model is applied.
        phoneNumberBeforeUpdate = userModel.getPhoneNo();
        passengerFirstName = userModel.getFirstName();
        passengerLastName = userModel.getLastName();
        passengerName = passengerFirstName + " " + passengerLastName;
        passengerEmail = userModel.getEmail();
        passengerMobile = userModel.getPhoneNo();
        passengerCreditCardNo = appPreferenceManager.getCreditCardNo();

        etFirstName.setText(passengerFirstName);
        etLastName.setText(passengerLastName);
        etEmailProfile.setText(passengerEmail);
        etMobile.setText(passengerMobile);
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));

        profileImageUrl = userModel.getPhotoUrl();

        // true marks the path as server-relative, so it is loaded remotely rather than as a local
        // file URI.
        setProfileImagePath(profileImageUrl, true);

        try {
            formattedCardNumber = appPreferenceManager.getCreditCardNo();
        } catch (Exception e) {
            formattedCardNumber = "";
        }

        // With no stored card number only Add is shown; otherwise the card text and Change are
        // shown.
        if(formattedCardNumber == null || formattedCardNumber.length() == 0) {
            txtCardNumberTemp.setVisibility(View.GONE);
            btnChangeCard.setVisibility(View.GONE);
            btnAddCard.setVisibility(View.VISIBLE);
        } else {
            txtCardNumberTemp.setVisibility(View.VISIBLE);
            btnChangeCard.setVisibility(View.VISIBLE);
            btnAddCard.setVisibility(View.GONE);
        }
    }

    public class UpdateProfileOnClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks the network first, then the fields. A new cropped image is uploaded first,
            // and ProfileImageUploadResult calls editProfile once the upload returns the server
            // URL; otherwise the edit request goes out directly.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else if (validationsForSigningUp()) {
                if(isImageUpdated) {
                    uploadProfileImage();
                } else {
                    editProfile();
                }
            }

        }
    }

    private class LeftButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class EditProfileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only switches mode; the fields keep their current values, so back restores them from
            // preferences.
            isEditingTrue = true;
            manageEditingScreen();
        }
    }

    /**
     * Reads the trimmed fields into the passenger fields that editProfile later sends, and returns
     * true only when every check passes. Only the first failing check shows its dialog.
     */
    private boolean validationsForSigningUp() {
        boolean isDataValid = false;
        passengerFirstName = etFirstName.getText().toString().trim();
        passengerLastName = etLastName.getText().toString().trim();
        passengerMobile = etMobile.getText().toString().trim();
        // Repeats until no double space is left, because one replace pass can leave pairs. For
        // example, a name with three spaces between words becomes two spaces after the first pass
        // and one after the second.
        while (passengerFirstName.contains("  ")) {
            passengerFirstName = passengerFirstName.replace("  ", " ");
        }
        while (passengerLastName.contains("  ")) {
            passengerLastName = passengerLastName.replace("  ", " ");
        }
        ValidationRule validationRule = new ValidationRule();
        if (passengerFirstName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(
                    R.string.msg_first_name), "", true);
        } else if (passengerLastName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(
                    R.string.msg_last_name), "", true);
        } else if (passengerMobile.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(
                    R.string.msg_mobile), "", true);
        } else if (!validationRule.isValidFullName(passengerFirstName)) {
            showDialog(activity.getResources().getString(
                    R.string.invalid_first_name), "", true);
        } else if (!validationRule.isValidFullName(passengerLastName)) {
            showDialog(activity.getResources().getString(
                    R.string.invalid_last_name), "", true);
        } else if (passengerMobile.length() < 7) {
            showDialog(activity.getResources().getString(
                    R.string.invalid_mobile), "", true);
        } else {
            isDataValid = true;
        }

        return isDataValid;
    }

    /**
     * Every dialog reports back to DialogDelegate with its action string; only "edit_success"
     * triggers anything there. Cancelability is applied after show.
     */
    private void showDialog(String message, String action, boolean isCancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message,
                action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }

    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, AddCardActivity.class);
            // The same request code is matched in onActivityResult, which reads the CARD_NUMBER
            // extra.
            startActivityForResult(intent, 9191);
        }
    }

    /**
     * Sends the card number, type and nonce to the add-card API, with AddCardDelegate handling the
     * reply.
     */
    private void addCard(String cardNumber, String cardType, String nonce) {
        addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber, cardType,
                nonce, activity, new AddCardDelegate());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private class AddCardDelegate implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String resultJson) {
            // A reply counts as success when its message matches the fixed success text or it
            // reports a card as available. It then updates the card fields, buttons and card
            // preferences, and shows the message with an action that DialogDelegate does not act
            // on.
            AddCardResponseModel addCardResponseModel = gson.fromJson(resultJson, AddCardResponseModel.class);
            if (addCardResponseModel != null) {
                if (addCardResponseModel.getMessage().equalsIgnoreCase("Card added successfully.") || addCardResponseModel.isCardAvailable()) {
                    passengerCreditCardNo = addCardResponseModel.getCardNumber();
                    formattedCardNumber = cardNumber = addCardResponseModel.getCardNumber();
                    cardDetailsModel = new CardDetailsModel();
                    cardDetailsModel.setCardNumber(addCardResponseModel.getCardNumber());
                    cardDetailsModel.setCardType(addCardResponseModel.getCardType());
                    txtCardNumberTemp.setText(cardNumber);
                    btnAddCard.setVisibility(View.GONE);
                    btnChangeCard.setVisibility(View.VISIBLE);
                    txtCardNumberTemp.setVisibility(View.VISIBLE);
                    isCardChanged = true;
                    appPreferenceManager.setCardType(addCardResponseModel.getCardType());
                    appPreferenceManager.setIsCardAvailable(true);
                    appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());
                    showDialog(addCardResponseModel.getMessage(), "verification_success",false);
                }
            }
        }
    }

    // this will be used in passenger profile
    public class UploadProfileImageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The camera and gallery codes passed here are the ones onActivityResult later routes
            // to the cropper.
            showImagePickerDialog(REQUEST_PROFILE_PIC_CAMERA, REQUEST_PROFILE_PIC_GALLERY, "profile",activity);
        }
    }

    /**
     * Does nothing when no image path is set. One task instance only shows a non-cancellable
     * progress dialog, while the other uploads the file under the part name "fileName" and reports
     * to ProfileImageUploadResult.
     */
    private void uploadProfileImage() {
        if (profileImagePath != null) {
            ProfileImageUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(activity);
            profileImageUploadAsyncTask = new ProfileImageUploadAsyncTask(new ProfileImageUploadResult(),null);
            profileImageUploadAsyncTask.addFilePart("fileName", profileImagePath);
            profileImageUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD);
            profileImageUploadAsyncTask.setActivity(activity);
            ProfileImageUploadAsyncTaskLoader.initProgressDialog(false);
            ProfileImageUploadAsyncTaskLoader.showDialog();
            profileImageUploadAsyncTask.execute(profileImageUploadAsyncTask);
        }
    }

    private class ProfileImageUploadResult implements FileUploadApiDelegate {
        @Override
        public void preExecute() {
        }

        @Override
        public void publishProgress(Integer[] values) {

        }

        @Override
        public void postExecute(String jsonImageUploadResult) {
            if (jsonImageUploadResult != null) {
                if(ProfileImageUploadAsyncTaskLoader != null) {
                    ProfileImageUploadAsyncTaskLoader.dismissProgressDailog();
                }
                // An HTML page in place of the expected response is treated as a failed upload;
                // otherwise the returned server URL is kept and the edit request is sent with it.
                if(jsonImageUploadResult.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    profileImageUrl = responseParser.getUserImageUploadResponseModel(jsonImageUploadResult);
                    editProfile();
                }
            }
        }

        @Override
        public void onError(String result) {
            // On failure the dialog is dismissed and no edit request is sent, so isImageUpdated
            // stays set for the next save.
            if(ProfileImageUploadAsyncTaskLoader != null) {
                ProfileImageUploadAsyncTaskLoader.dismissProgressDailog();
            }
        }
    }

    /**
     * Server-relative paths are loaded remotely; local paths are shown directly, with the default
     * drawable for an empty path. Clearing the URI first forces ImageView to reload, because the
     * cropper reuses the same temp file name and setImageURI skips a URI equal to the current one.
     */
    public void setProfileImagePath(String imagePath, boolean isFromAPI) {
        profileImagePath = imagePath;
        if (isFromAPI) {
            loadProfileImage(imagePath);
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                imgProfilePic.setImageURI(null);
                imgProfilePic.setImageURI(Uri.parse(imagePath));
            } else {
                imgProfilePic.setImageResource(R.drawable.img_profile_pic);
            }
        }

        // Keeps the pick or edit icon in step with whether a picture is now set.
        manageProfileEditStatus();
    }

    public void showImagePickerDialog(final int CAMERA_REQUEST, final int GALLERY_REQUEST, String imageType, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] dialogItems;
        // The remove option is offered only when a picture is set, so index 2 in the click handler
        // is reachable only in that case.
        if (isProfilePicEdit()) {
            builder.setTitle(activity.getString(R.string.image_upload_edit_title));
            dialogItems = new String[]{activity.getString(R.string.pick_from_camera),
                    activity.getString(R.string.pick_from_gallery),
                    activity.getString(R.string.remove_profile_image)
            };

        } else {
            builder.setTitle(activity.getString(R.string.image_upload_title));
            dialogItems = new String[]{activity.getString(R.string.pick_from_camera),
                    activity.getString(R.string.pick_from_gallery)
            };
        }


        builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in dialogItems: camera, gallery, then remove.
                switch (which) {
                    case 0:
                        Logger.debug("Camera is clicked");
                        takeProfilePictureFromCamera(CAMERA_REQUEST, activity);
                        break;
                    case 1:
                        Logger.debug("Gallery is clicked");
                        takePictureFromGallery(GALLERY_REQUEST, activity);
                        break;
                    case 2:
                        removeProfileImageTemporarily();
                }
            }

        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The camera writes its photo straight into a temp file; cameraImageUri is kept because the
     * camera result carries no data and the crop step reads that URI.
     */
    private void takeProfilePictureFromCamera(int CAMERA_REQUEST, Activity activity) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        String imageFileName;
        imageFileName = getCameraImageName(CAMERA_REQUEST);
        cameraImageUri = getTempUri(imageFileName);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private String getCameraImageName(int CAMERA_REQUEST) {
        String imageFileName;
        // For example, request code 1001 gives the file name "1001_jat_camera.jpeg", so repeated
        // captures overwrite the same file.
        imageFileName = CAMERA_REQUEST + "_jat_camera.jpeg";
        return imageFileName;
    }

    private void takePictureFromGallery(int GALLERY_REQUEST, Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Wraps the picker in a chooser so the user can pick which app supplies the image.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST);
    }

    /**
     * Starts a square, fixed-ratio crop whose JPEG output at quality 50 goes to a temp file named
     * by imageType, with the result returned under REQUEST_PROFILE_PIC_CROP. A null URI starts
     * nothing.
     */
    public void sendToCropper(Uri uri, String imageType) {
        if (uri != null) {
            Intent intent = CropImage.activity(uri)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityTitle("Cropper")
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setOutputCompressQuality(50)
                    .setOutputUri(getTempUri(imageType))
                    .getIntent(activity);
            startActivityForResult(intent, REQUEST_PROFILE_PIC_CROP);
        }
    }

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
     * Any non-empty path, local or server-relative, counts as an existing picture.
     */
    private boolean isProfilePicEdit() {
        return !TextUtils.isEmpty(profileImagePath);
    }

    /**
     * Removes the file only when the path names an existing file, and clears the path only if the
     * delete succeeds.
     */
    private void deleteProfilePicLocally() {
        if (!TextUtils.isEmpty(profileImagePath)) {
            File file = new File(profileImagePath);
            if (file.exists()) {
                if (file.delete()) {
                    profileImagePath = "";
                }
            }
        }
    }

    private Uri getTempUri(String imageType) {
        // Below Android N a file URI is returned; from N on, CommonUtils builds the URI for the
        // same temp file.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(getTempFile(imageType)) : CommonUtils.getFileUriForNougat(activity, getTempFile(imageType));
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it prefers the external cache
     * directory, falls back to the internal one, and creates the file if missing; an existing file
     * of the same name is reused and a creation failure is ignored.
     */
    private File getTempFile(String imageType) {
        File f = null;
        if (isSDCARDMounted()) {
            if(getExternalCacheDir() != null) {
                f = new File(getExternalCacheDir(), imageType);
            } else {
                f = new File(getCacheDir(), imageType);
            }
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
        }
        return f;
    }

    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void loadProfileImage(String profileImagePath) {
        // The stored path is relative, so the server base and project name are prefixed before
        // loading.
        String profileImageUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + profileImagePath;
        // An empty path shows the default drawable; otherwise Picasso shows an animated
        // placeholder while the image loads.
        if (!TextUtils.isEmpty(profileImagePath)) {
            Picasso.with(activity)
                    .load(profileImageUrl)
                    .placeholder(R.drawable.progress_animation)
                    .into(imgProfilePic);

        } else {
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }

    }

    private class EditProfileApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonString) {
            // A reply starting with this fixed HTML error-page prefix is treated as a server
            // failure and nothing is saved.
            boolean isErrorTakePlace = jsonString
                    .contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans");
            if (isErrorTakePlace) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
            } else {
                // Closes the upload dialog when this save followed an image upload; editProfile
                // hid its own progress bar in that case.
                if(ProfileImageUploadAsyncTaskLoader != null) {
                    ProfileImageUploadAsyncTaskLoader.dismissProgressDailog();
                }
                MessageModel successModel = responseParser.getSuccessModel(jsonString);
                if (successModel == null) {
                    Logger.debug("Message Model = null");
                } else {
                    // On SUCCESS the edited values are merged into the current model, and that
                    // model replaces the stored user JSON. The screen is then refreshed from it
                    // and edit mode is left. Any other type is only logged.
                    if (successModel.getType().equalsIgnoreCase(
                            "SUCCESS")) {
                        isCardChanged = false;
                        isImageUpdated = false;
                        String countryCode = spnCountryCode.getSelectedItem().toString();
                        String updatedPhone = etMobile.getText().toString();
                        // A changed number marks the stored model unverified; for example, editing
                        // the number from 5551234 to 5551235 stores verified as false.
                        boolean isPhoneNumberEdited = !phoneNumberBeforeUpdate.equals(updatedPhone)? true : false;
                        Gson gson = new Gson();
                        userModel.setFirstName(passengerFirstName);
                        userModel.setLastName(passengerLastName);
                        userModel.setPhoneNo(updatedPhone);
                        userModel.setFullName(passengerFirstName + " " + passengerLastName);
                        appPreferenceManager.setFirstName(passengerFirstName);
                        appPreferenceManager.setLastName(passengerLastName);
                        appPreferenceManager.setMobile(updatedPhone);

                         // A removed picture is stored as an empty URL so later loads show the
                         // default drawable.
                         if(!isImageRemoved) {
                            userModel.setPhotoUrl(profileImageUrl);
                         } else {
                            userModel.setPhotoUrl("");
                         }

                        userModel.setPhoneNoCode(countryCode);
                        userModel.setVerified(!isPhoneNumberEdited);
                        userModel.setCreditCardDetails(cardDetailsModel);
                        Logger.debug("ON save profile success---->" + gson.toJson(userModel));
                        appPreferenceManager.setUserData(gson.toJson(userModel));
                        // Users whose stored role is "5" also get this broadcast action sent after
                        // the save.
                        if(appPreferenceManager.getUserRole().equalsIgnoreCase("5")) {
                            Intent profileBroadCastReceiverIntent = new Intent();
                            profileBroadCastReceiverIntent.setAction("com.melvolor.driver.UserProfieUpdateBroadcastReceiver");
                            sendBroadcast(profileBroadCastReceiverIntent);
                        }
                        // cardNumber is non-null only after a card result arrived in this
                        // activity, so the stored card number changes only then.
                        if (cardNumber != null) {
                            passengerCreditCardNo = cardNumber;
                            appPreferenceManager.setCreditCardNo(formattedCardNumber);
                        }
                        // Reapplying the saved model also moves the phone baseline to the new
                        // number.
                        setUserDetails(userModel);
                        isEditingTrue = false;
                        manageEditingScreen();
                        // After a phone change the dialog cannot be cancelled and carries
                        // "edit_success", which DialogDelegate handles by clearing all preferences
                        // and opening the login screen.
                        if(isPhoneNumberEdited) {
                            showDialog(activity.getResources().getString(R.string.reverify_mobileno),
                                    "edit_success", !isPhoneNumberEdited);
                        } else {
                            showDialog(successModel.getMessages()[0], "", !isPhoneNumberEdited);
                        }
                    }
                    else {
                        Logger.debug("api result is error");
                    }
                }
            }
        }
    }

    /**
     * Reacts only to "edit_success": it clears every stored preference, clears the activity stack
     * and switches to LoginActivity.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String result) {
            if (result.equalsIgnoreCase("edit_success")) {
                appPreferenceManager.clearAllData();
                clearActivityStack();
                switchToActivity(activity, LoginActivity.class, null);
            }
        }
    }

    /**
     * Builds the request from the passenger fields that validationsForSigningUp set, not from the
     * stored model, so validation must run first. The email is not sent.
     */
    private void editProfile() {
        try {
            String updatedCountryCode = spnCountryCode.getSelectedItem().toString();
            UserModel editedUserDataModel = new UserModel();
            editedUserDataModel.setFirstName(passengerFirstName);
            editedUserDataModel.setLastName(passengerLastName);
            editedUserDataModel.setPhoneNo(passengerMobile);
            editedUserDataModel.setPhoneNoCode(updatedCountryCode);
            if(!isImageRemoved) {
                editedUserDataModel.setPhotoUrl(profileImageUrl);
            } else {
                editedUserDataModel.setPhotoUrl("");
            }

            apiCallAsyncTask = AsyncTaskForRequest
                    .getEditProfileApiTask(editedUserDataModel, activity, new EditProfileApiCallResult());
            // When the save follows an upload, this task's progress bar is hidden because the
            // upload dialog is still showing.
            if(!isImageUpdated) {
                apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
                apiCallAsyncTask.setProgressBarCancellable(false);
            } else {
                apiCallAsyncTask.setProgressBarVisible(false);
            }


            apiCallAsyncTask
                    .execute(apiCallAsyncTask);
        } catch (Exception e) {
        }
    }


    /**
     * Calls the remove-image API; RemoveProfileImageApiCallResult continues the save chain.
     */
    private void removeProfileImage() {
        apiCallAsyncTask = AsyncTaskForRequest.removeProfileImageApiCallAsyncTask(activity, new RemoveProfileImageApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class RemoveProfileImageApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String jsonString) {
            boolean isErrorTakePlace = jsonString.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans");
            if (isErrorTakePlace) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                // After a successful removal the server URL is cleared, and the save continues
                // with an upload or a plain edit depending on isImageUpdated.
                profileImageUrl = "";
                if(isImageUpdated) {
                    uploadProfileImage();
                } else {
                    editProfile();
                }
            }

        }
    }

    /**
     * Changes only local state and the view; the server learns of the removal on save, when
     * isImageRemoved makes editProfile send an empty photo URL.
     */
    private void removeProfileImageTemporarily() {
        deleteProfilePicLocally();
        imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        isImageUpdated = false;
        isImageRemoved = true;
        imgPickPicture.setVisibility(View.VISIBLE);
        imgPickPictureEdit.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the previous image and card state
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PROFILE_PIC_CROP:
                    // A finished crop counts as a new image and forces the Update button visible
                    // even outside edit mode.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri croppedImageUri = result.getUri();
                    btnUpdateProfile.setVisibility(View.VISIBLE);
                    ibtnEditProfile.setVisibility(View.GONE);
                    isImageUpdated = true;
                    isImageRemoved = false;
                    // With no URI from the cropper, the camera output file is used.
                    if (croppedImageUri == null) {
                        croppedImageUri = cameraImageUri;
                    }
                    String croppedImagePath = croppedImageUri.getPath();
                    // A content URI has no usable file path, so the path is rebuilt from the temp
                    // file it points to. The camera name is used when it is the camera URI,
                    // otherwise "profile_image", the name sendToCropper wrote to.
                    if ("content".equals(croppedImageUri.getScheme())) {
                        croppedImagePath = getTempFile(croppedImageUri.equals(cameraImageUri)
                                ? getCameraImageName(REQUEST_PROFILE_PIC_CAMERA) : "profile_image").getAbsolutePath();
                    }
                    if (!TextUtils.isEmpty(croppedImagePath)) {
                        setProfileImagePath(croppedImagePath, false);
                    }
                    break;
                case REQUEST_PROFILE_PIC_CAMERA:
                    // The photo is already in the file behind cameraImageUri, so it goes straight
                    // to the cropper.
                    sendToCropper(cameraImageUri, "profile_image");
                    break;
                case REQUEST_PROFILE_PIC_GALLERY:
                    // The gallery result's URI points at the chosen image, which is cropped into
                    // the "profile_image" temp file.
                    profileGalleryUri = data.getData();
                    sendToCropper(profileGalleryUri, "profile_image");
                    break;
                case 9191:
                    // Results without a CARD_NUMBER extra change nothing. A card added here has an
                    // empty type and is written to the stored user only on the next successful
                    // save.
                    if (data != null && data.hasExtra("CARD_NUMBER")) {
                        cardNumber = data.getStringExtra("CARD_NUMBER");
                        formattedCardNumber = cardNumber;
                        passengerCreditCardNo = cardNumber;
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");
                        txtCardNumberTemp.setText(cardNumber);
                        btnAddCard.setVisibility(View.GONE);
                        btnChangeCard.setVisibility(View.VISIBLE);
                        txtCardNumberTemp.setVisibility(View.VISIBLE);
                        isCardChanged = true;
                        appPreferenceManager.setCardType("");
                        appPreferenceManager.setIsCardAvailable(true);
                        appPreferenceManager.setFormattedCardNumber(cardNumber);
                    }
                    break;
            }
        }
    }

    /**
     * Toggles the fields, spinner, buttons and image controls between edit and view mode according
     * to isEditingTrue.
     */
    private void manageEditingScreen() {
        if (isEditingTrue) {
            etFirstName.setFocusableInTouchMode(true);
            etFirstName.setCursorVisible(true);
            // Puts the cursor at the end of the existing text.
            etFirstName.setSelection(etFirstName.getText().length());
            etLastName.setFocusableInTouchMode(true);
            etLastName.setCursorVisible(true);
            etLastName.setSelection(etLastName.getText().length());
            etMobile.setFocusableInTouchMode(true);
            etMobile.setCursorVisible(true);
            etMobile.setSelection(etMobile.getText().length());
            spnCountryCode.setEnabled(true);
            spnCountryCode.setClickable(true);

            ibtnEditProfile.setVisibility(View.GONE);
            btnUpdateProfile.setVisibility(View.VISIBLE);
            imgProfilePic.setEnabled(true);
            // Shows the pick or edit icon according to whether a picture is set.
            manageProfileEditStatus();
        } else {
            etFirstName.setFocusable(false);
            etLastName.setFocusable(false);
            // The email field is locked here and never unlocked in edit mode, so it stays
            // read-only.
            etEmailProfile.setFocusable(false);
            etMobile.setFocusable(false);
            spnCountryCode.setEnabled(false);
            spnCountryCode.setClickable(false);

            ibtnEditProfile.setVisibility(View.VISIBLE);
            btnUpdateProfile.setVisibility(View.GONE);
            imgPickPicture.setVisibility(View.GONE);
            imgPickPictureEdit.setVisibility(View.GONE);
            imgProfilePic.setEnabled(false);

        }
    }

    /**
     * Only the camera URI is saved, because it lives solely in this field while the camera
     * activity is in front.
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
        // The key is present only when a camera capture had started before the state was saved.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    private class MobileNumberTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Strips one leading zero per call; setText fires the watcher again, so "007" becomes
            // "07" and then "7".
            if (etMobile.getText().toString().startsWith("0")) {
                etMobile.setText(etMobile.getText()
                        .delete(0, 1));
            }
        }
    }
}
