/*
 * Shows one full-size conference image named in the fragment arguments. A GIF goes into a
 * GifImageView, and any other image goes into a zoomable network view, with a blocking progress
 * dialog while it downloads. The share button sends the locally stored copy through a chooser,
 * using a FileProvider content URI. The save button copies that local file into the public
 * Pictures/AgendaPop folder. Before Android 11 (R) it first requests write-storage permission and
 * stops. The permission result only shows a toast, so the user must press save again. The host
 * context must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.solnovik.confpal.c.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.util.GifImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.ZoomableNetworkImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class FullImageFragment extends Fragment {
    private static final String ARG_PARAM1 = "dateDiff";
    private static final String ARG_PARAM2 = "searchString";
    private static final String ARG_PARAM3 = "intent";
    private static final String LOG_PREFIX_CONFPAL = "ProgramListFragment";
    /**
     * Created on the UI thread in displayImage and handed to DataLoader together with the image
     * view.
     */
    private ProgressDialog loadingDialog;

    /**
     * Host activity set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;

    int currentDate = 0;

    public FullImageFragment() {
    }

    /**
     * onCreateView reads the image name from the "com.solnovik.confpal.c.activity.imagename" argument,
     * not from the keys written here. Callers must also supply that key.
     */
    public static FullImageFragment newInstance(String dateDiff, String searchString, Serializable intent) {
        FullImageFragment fragment = new FullImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, dateDiff);
        args.putString(ARG_PARAM2, searchString);
        args.putSerializable(ARG_PARAM3, intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.full_image, container, false);
        ZoomableNetworkImageView fullImageIV = rootView.findViewById(R.id.fullImageIV);
        GifImageView fullGifImageIV = rootView.findViewById(R.id.fullGifImageIV);
        // getArguments() must be non-null; a missing key returns null and replace then throws.
        // String.replace removes every occurrence, so "photo.tn.jpg" becomes "photo.jpg".
        String finalImageName = getArguments().getString("com.solnovik.confpal.c.activity.imagename").replace(".tn.", "."); // strip the thumbnail marker to get the full image name

        displayImage(finalImageName, fullImageIV, fullGifImageIV, rootView);
        ImageView shareButton = rootView.findViewById(R.id.shareButton);
        if(shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(LOG_PREFIX_CONFPAL, "Share button clicked: imageName=" + finalImageName);
                    // The local path is DATA_ROOT_PATH/DIR_IMAGE_IN_ROOT/name, built the same way
                    // in the save handler; keep both in step.
                    String imageLocalPath = Configuration.DIR_IMAGE_IN_ROOT + File.separator + finalImageName;
                    String fullFilePath = Configuration.DATA_ROOT_PATH + File.separator + imageLocalPath;
                    File imageFile = new File(fullFilePath);
                    // FileProvider throws IllegalArgumentException if the authority is not
                    // declared in the manifest or the file lies outside its configured paths. This
                    // URI is built before the existence check.
                    Uri uri = FileProvider.getUriForFile(
                            AgendaPop.getAppContext(),
                            ConfForApp.packageName,
                            imageFile);
                    // If the image has not been stored locally yet, the click does nothing and
                    // shows no message.
                    if (imageFile.exists()) {

                        Intent fileIntent = new Intent(Intent.ACTION_SEND);

                        fileIntent.setType("image/*");
                        fileIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the receiving app read the content URI, which it otherwise could
                        // not open.
                        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(fileIntent, "Share via"));
                    }
                }
            });
        }
        ImageView saveButton = rootView.findViewById(R.id.saveButton);
        if(saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = AgendaPop.getAppContext();
                    // From Android 11 on, no runtime check is made and the copy is attempted
                    // directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        int hasPermission1 = ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasPermission1 != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            // The save is abandoned here, and granting the permission does not
                            // resume it.
                            return;
                        }
                    }

                    String imageLocalPath = Configuration.DIR_IMAGE_IN_ROOT + File.separator + finalImageName;
                    String fullFilePath = Configuration.DATA_ROOT_PATH + File.separator + imageLocalPath;
                    File conferenceImageFileObj = new File(fullFilePath);

                    // The destination is Pictures/AgendaPop/<image name>; an existing file with
                    // that name is overwritten by the copy.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "AgendaPop"), finalImageName);
                    try {

                        // The result of mkdirs is not checked; if the folder cannot be made, the
                        // calls below fail with an IOException that is caught and shown.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        // A missing local source also ends in an IOException, caught below and
                        // shown in a toast with its message.
                        FileUtils.copyFile(conferenceImageFileObj, file);
                        Toast.makeText(getActivity(), I18nUtil.getStr(getActivity(), R.string.txt_photoSaved), Toast.LENGTH_SHORT).show();

                    }catch (IOException ioe){
                        Toast.makeText(getActivity(), I18nUtil.getStr(getActivity(), R.string.txt_ErrorOccurred) + " (" + ioe.getLocalizedMessage() + ")", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the write-storage request code is handled; other codes are passed to super only.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(AgendaPop.getAppContext(), I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_writeExternalStoragGranted) + ".", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(AgendaPop.getAppContext(), I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_writeExternalStorageNotGranted) + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Chooses the GIF or static path with a case-sensitive search for ".gif" anywhere in the name.
     * "a.gif" and "a.gif.png" take the GIF path, and "a.GIF" takes the static one. The URL is
     * URL_PREFIX_IMAGE + conference id + "&img=" + name + "&type=chatimage".
     */
    private void displayImage(String imageName, ZoomableNetworkImageView fullImageIV, GifImageView gifImageView, View rootView) {
        fullImageIV.setMaxZoom(10f);
        String imageUrl = Constants.URL_PREFIX_IMAGE + BaseActivity.conference.getId() + "&img=" + imageName + "&type=chatimage";

        if (imageName.lastIndexOf(".gif") >= 0) {
            // Only the GIF path adds the server root to a relative URL; the static path passes the
            // URL to DataLoader as built.
            if (!imageUrl.startsWith("https://") && !imageUrl.startsWith("http://")) {
                imageUrl = Constants.get_SERVER_ROOT() + imageUrl;
            }
            try {
                gifImageView.setGifImage(new URL(imageUrl), imageName);
                gifImageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "URL: " + imageUrl + " e" + e.getLocalizedMessage());
            }
        } else {
            // When called from onCreateView this already runs on the UI thread, so runOnUiThread
            // runs the dialog code at once and loadingDialog is assigned before the loader call
            // below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = getNewLoadingDialog(I18nUtil.getStr(getActivity(), R.string.txt_downloadPhoto));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            });
            // Receives the dialog just shown; the zoom limit set above applies to this view.
            DataLoader.sGetZoomableNetworkImage(imageUrl, fullImageIV, 0, imageName, Constants.CHAT_FULL_IMAGE_WIDTH, Constants.CHAT_FULL_IMAGE_HEIGHT, loadingDialog);
            fullImageIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the URI to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement the callback interface.
        if (context instanceof FullImageFragment.OnFragmentInteractionListener) {
            mListener = (FullImageFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns an indeterminate dialog that the user can cancel; displayImage makes its own dialog
     * non-cancelable.
     */
    public ProgressDialog getNewLoadingDialog(String title) {
        ProgressDialog pd = new ProgressDialog(this.getContext());
        pd.setMessage(title);
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        return pd;
    }


    /**
     * Callback the host activity must implement to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
