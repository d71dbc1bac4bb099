/*
 * Shows the signed-in user's business card: a block of name and contact fields, a bio, a photo,
 * and a button that opens the user's QR code. onCreate fills the card and adds the header buttons
 * only when the inherited user is present. The Edit button opens BizCardEditActivity for a result,
 * and onActivityResult redraws the card from user when that request returns. displayContactInfo
 * can run more than once because it resets each view it fills.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class ProfileActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL ="ProfileActivity";
    
    private TextView info;
    private TextView bio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.profile, -1);
        titleView.setText(I18nUtil.getStr(this,R.string.btn_settings));
        // Without a user nothing is filled and no header buttons appear, so the layout stays as
        // inflated.
        if (user != null) {
            displayContactInfo(user);

            enableHeaderRightButton(R.drawable.btn_signin,I18nUtil.getStr(this, R.string.txt_Edit),
                    new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ProfileActivity.this, BizCardEditActivity.class);
                    // This request code is what onActivityResult matches to redraw the card after
                    // editing.
                    startActivityForResult(intent, Constants.RQ_BIZCARD_EDIT);
                }
            });
            
            enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            headerLeftButton.setText(I18nUtil.getStr(this,R.string.btn_close));
        }
    }

    private void displayContactInfo(User user) {
        if (user != null) {
            info = (TextView)findViewById(R.id.bizCardInfo);
        	// Clearing first stops a redraw after editing from appending a second copy of the
        	// card.
        	info.setText("");
            // Only the name goes through Html.fromHtml, so it renders bold while the later lines
            // are appended as plain text. Each later line starts with a newline, giving one field
            // per line.
            info.append(Html.fromHtml("<b>" + user.getFirstName() + " " + user.getLastName() + "</b>"));
            info.append("\n" + StringUtil.myTrim(user.getTitle()));
            info.append("\n" + StringUtil.myTrim(user.getOrganization()));
            
            // Street, second street and country are trimmed here, while city, state and zip are
            // passed unchanged to StringUtil.getFullAddress, which builds the single address line.
            info.append("\n" + StringUtil.getFullAddress(StringUtil.myTrim(user.getAddrStreet1()),
            		StringUtil.myTrim(user.getAddrStreet2()),
            		user.getAddrCity(),
            		user.getAddrState(),
            		user.getAddrZip(),
            		StringUtil.myTrim(user.getAddrCountry())));
            
            info.append("\n" + I18nUtil.getStr(this, R.string.txt_Phone)+": " + StringUtil.myTrim(user.getPhone()));
            info.append("\n" + I18nUtil.getStr(this,R.string.txt_Cellphone)+": " + StringUtil.myTrim(user.getCellphone()));
            info.append("\n" + I18nUtil.getStr(this,R.string.txt_Email1)+": " + StringUtil.myTrim(user.getEmail1()));
            info.append("\n" + I18nUtil.getStr(this,R.string.txt_Email2)+": " + StringUtil.myTrim(user.getEmail2()));
            info.append("\nURL: " + StringUtil.myTrim(user.getUrl()));
            info.append("\n" + I18nUtil.getStr(this,R.string.txt_LinkedIn)+": " + StringUtil.myTrim(user.getLinkedin()));
            info.append("\n" + I18nUtil.getStr(this,R.string.txt_Twitter)+": " + StringUtil.myTrim(user.getTwitter()));
            info.append("\n" + I18nUtil.getStr(this,R.string.txt_Facebook)+": " + StringUtil.myTrim(user.getFacebook()));
            
            bio = (TextView)findViewById(R.id.bizCardBio);
            // StringUtil.isHtml decides whether the bio is rendered as markup or shown as literal
            // text.
            if (StringUtil.isHtml(user.getBio())) {
            	 bio.setText(Html.fromHtml(StringUtil.myTrim(user.getBio())));
            } else {
            	 bio.setText(StringUtil.myTrim(user.getBio()));
            }
           
            
            ImageView ivPhoto = (ImageView) findViewById(R.id.bizCardPhotoIV);
            // The placeholder shows until SetUserPhotoBitmap, run with the user and the image view
            // in that order, replaces it.
            ivPhoto.setImageResource(R.drawable.unknown);
            Object[] localParams = new Object[2];
            localParams[0] = user;
            localParams[1] = ivPhoto;
            new SetUserPhotoBitmap().execute(localParams);
            
            

            Button myQrcodeBtn = (Button)findViewById(R.id.bizCardMyQrcode);
            myQrcodeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    
                    // The QR screen receives the people-type code built from this user's id and a
                    // display name. The listener captures the user passed in and is replaced on
                    // each redraw.
                    intent.putExtra("com.solnovik.confpal.c.activity.code", generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE, user.getId()));
                    intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(user));
                    intent.setClass(ProfileActivity.this, QrCodeActivity.class);
                    
                    startActivity(intent);
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // The card is redrawn whenever the edit request returns, whatever the result code, from
        // the same user field.
        if (requestCode == Constants.RQ_BIZCARD_EDIT) {
            displayContactInfo(user);
        }
    }    
    
    
}
