/*
 * Reads a phone number and a message from the Direct tab. When Send is pressed, it opens a
 * WhatsApp chat link for that number with the message filled in. onCreateView finds the views
 * before binding the click. Any failure in setup or in sending becomes an error toast instead of a
 * crash.
 */
package com.valletix.statussaver.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valletix.statussaver.R;
import com.valletix.statussaver.utils.Helper;

import java.net.URLEncoder;

/**
 * Direct tab: opens a WhatsApp chat with a number that need not be in the contacts.
 */
public class WADirectFragment extends Fragment {

    private EditText etPhoneNumber;
    private EditText etMessage;
    private Button btnSend;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wa_direct, container, false);
        try {
            // Must run before bindEvents, because btnSend is null until it is found here.
            populateProps(root);
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
        // The view is returned even when lookup failed, so the tab still shows.
        return root;
    }

    private void populateProps(View root) {
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        etMessage = root.findViewById(R.id.et_message);
        btnSend = root.findViewById(R.id.btn_send);
    }

    private void bindEvents() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendMessage();
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }

    /**
     * An empty number opens nothing; the message goes URL-encoded into the chat link.
     */
    private void sendMessage() throws Exception {
        // Only the number is trimmed; the message keeps its spaces and line breaks.
        String number = etPhoneNumber.getText().toString().trim();
        String message = etMessage.getText().toString();
        if (number.isEmpty()) {
            Helper.getInstance().makeToast("Please enter a phone number.");
            return;
        }
        // setPackage below limits the intent to WhatsApp, so without the app startActivity would
        // find no activity and throw.
        if (!Helper.getInstance().isAppInstalled("com.whatsapp")) {
            Helper.getInstance().makeToast("WhatsApp is not installed.");
            return;
        }
        // The number goes into the link as typed, unencoded; the message is form-encoded, e.g. "hi
        // there" becomes "hi+there". Encoding by charset name declares
        // UnsupportedEncodingException, hence the throws clause.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(message, "UTF-8")));
        intent.setPackage("com.whatsapp");
        startActivity(intent);
    }
}
