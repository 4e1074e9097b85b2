/*
 * Shows a dialog that cannot be cancelled, with an optional title and message read from the
 * fragment's arguments under the two key constants. onCreateDialog builds the Dialog once and
 * caches it in mProgressDialog. getDialog returns that cached Dialog and onDestroy clears it, so
 * repeated calls on one instance reuse the same Dialog.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ProgressFragment extends DialogFragment {
	final String DEF_PARAM_TTILE = "title";
	final String DEF_PARAM_MESSAGE = "message";

    private Dialog mProgressDialog = null;
	
	/**
	 * Builds a new fragment with title and message in its argument bundle; because it is not
	 * static, it is called on an existing instance.
	 */
	public ProgressFragment newInstance(String title, String message) {
		ProgressFragment f = new ProgressFragment();
		Bundle args = new Bundle();
		args.putString(DEF_PARAM_TTILE, title);
		args.putString(DEF_PARAM_MESSAGE, message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	super.onCreateDialog(savedInstanceState);
    	// Returning the cached dialog keeps the views and texts set up on the first call.
    	if (mProgressDialog != null) {
    		return mProgressDialog;
    	}

    	String title = "";
    	String message = "";
		if ( getArguments() != null ) {
			title = getArguments().getString(DEF_PARAM_TTILE).trim();
			message = getArguments().getString(DEF_PARAM_MESSAGE).trim();
		}

    	mProgressDialog = new Dialog(getActivity());
    	mProgressDialog.setContentView(R.layout.layout_progressfragment);    	
    	TextView tv_Title = (TextView)mProgressDialog.findViewById(R.id.title);
    	TextView tv_Message = (TextView)mProgressDialog.findViewById(R.id.message);
    	
    	// Text that is empty after trim hides its view with GONE so the view takes no space; for
    	// example, title "  " leaves only the message visible.
    	if ( title.equalsIgnoreCase("") ) {
    		tv_Title.setVisibility(View.GONE);
    	}
    	else {
    		tv_Title.setVisibility(View.VISIBLE);
    		tv_Title.setText(title);
    	}
    	if ( message.equalsIgnoreCase("") ) {
    		tv_Message.setVisibility(View.GONE);
    	}
    	else {
    		tv_Message.setVisibility(View.VISIBLE);
    		tv_Message.setText(message);
    	}
    	// The back key and taps outside the dialog cannot close it, so the caller must dismiss it.
    	mProgressDialog.setCancelable(false);

    	return mProgressDialog;
    }

	@Override
    public Dialog getDialog() {
        super.getDialog();
        return mProgressDialog;
    }
		
	@Override
    public void onDestroy(){
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog = null;
		}
	}
}
