/*
 * Settings screen for turning the remembered lock password on or off and for setting or changing
 * that password. It keeps both in the shared option object held by AppMain and writes them through
 * Option.Save. onCreate loads the layout, then findViews binds the widgets and registers the
 * listeners, then setData shows the saved flag. The checkbox toggles the flag and hides the
 * editing controls. The edit button reveals the password table, and the save button checks the
 * typed passwords and stores the new one.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.bean.Option;

public class AcSettingPwd extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private AppMain app;
	private ImageView title_left_image;
	
	private CheckBox toggleButton1;
	private Button password_save,edit_password;
	private TableLayout password_confirm_table;
	private EditText old_password_edit,new_password_edit,new_password_edit1;
	private TableRow old_password_row;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout_password);
		// app.optionInfo is the settings object that every handler below reads and writes, so it
		// must be assigned before setData runs.
		app=(AppMain) getApplication();
		findViews();
		setData();
	}
	
	private void findViews(){
		title_left_image=(ImageView) findViewById(R.id.title_left_image);
		toggleButton1=(CheckBox) findViewById(R.id.toggleButton1);
		password_save=(Button) findViewById(R.id.password_save);
		edit_password=(Button) findViewById(R.id.edit_password);
		password_confirm_table=(TableLayout) findViewById(R.id.password_confirm_table);
		old_password_edit=(EditText) findViewById(R.id.old_password_edit);
		new_password_edit=(EditText) findViewById(R.id.new_password_edit);
		new_password_edit1=(EditText) findViewById(R.id.new_password_edit1);
		old_password_row=(TableRow) findViewById(R.id.old_password_row);
		// Listeners are attached before setData, so setChecked(true) there fires onCheckedChanged,
		// which rewrites the same flag and saves it once.
		setListeners();
	}
	
	private void  setListeners(){
		toggleButton1.setOnCheckedChangeListener(this);
		edit_password.setOnClickListener(this);
		title_left_image.setOnClickListener(this);
		password_save.setOnClickListener(this);
	}
	
	private void setData(){
		toggleButton1.setChecked(app.optionInfo.isRememberPassword);
		// When the flag is off, only the table is hidden here; the edit and save buttons keep
		// whatever visibility the layout gives them.
		if(app.optionInfo.isRememberPassword){
			edit_password.setVisibility(View.VISIBLE);
		}else{
			password_confirm_table.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.password_save:
			//密码保存
			editPassWord();
			break;
		case R.id.edit_password:
			//编辑密码
			password_confirm_table.setVisibility(View.VISIBLE);
			password_save.setVisibility(View.VISIBLE);
			// An empty LockPassWord means no password has been set yet, so there is no old
			// password to ask for.
			if(app.optionInfo.LockPassWord.equals("")){
				old_password_row.setVisibility(View.GONE);
			}else{
				old_password_row.setVisibility(View.VISIBLE); 
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			edit_password.setVisibility(View.VISIBLE);
		}else{
			edit_password.setVisibility(View.GONE);
			password_confirm_table.setVisibility(View.GONE);
			password_save.setVisibility(View.GONE);
		}
		// The flag is saved on every toggle, and unchecking leaves LockPassWord as it is.
		app.optionInfo.isRememberPassword = isChecked;
		Option.Save(app.optionInfo, this);
	}
	
	/**
	 * All three fields are trimmed, so " 12 " and "12" compare equal. Each check shows at most one
	 * toast and saves nothing when it fails. For example, with stored "1234", old "1234" and new
	 * "ab"/"ab", the method shows editsuccess and saves "ab". With new "ab"/"ac", it shows
	 * pwdnotsame and keeps "1234".
	 */
	private void editPassWord(){
		String oldpwd=old_password_edit.getText().toString().trim();
		String newpwd=new_password_edit.getText().toString().trim();
		String newpwd1=new_password_edit1.getText().toString().trim();
		// With a password already stored, all three fields must be non-empty, the old one must
		// match the stored value, and the two new ones must be equal.
		if(!app.optionInfo.LockPassWord.equals("")){
			//已经设置过新密码
			if(oldpwd.equals("")){
				Toast.makeText(this, R.string.passwordisnull, Toast.LENGTH_SHORT).show();
			}else if(newpwd.equals("")){
				Toast.makeText(this, R.string.passwordisnull, Toast.LENGTH_SHORT).show();
			}else if(newpwd1.equals("")){
				Toast.makeText(this, R.string.passwordisnull, Toast.LENGTH_SHORT).show();
			}else{
				if (!app.optionInfo.LockPassWord.equals("")){
					if (!oldpwd.equals(app.optionInfo.LockPassWord)) {
						Toast.makeText(this, R.string.oldpwderror, Toast.LENGTH_SHORT).show();
					}else{
						if (!newpwd.equals(newpwd1)) {
							Toast.makeText(this, R.string.pwdnotsame, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, R.string.editsuccess, Toast.LENGTH_SHORT).show();
							app.optionInfo.LockPassWord=newpwd;
							Option.Save(app.optionInfo, this);
						}
					}
				}else{
					if (!newpwd.equals(newpwd1)) {
						Toast.makeText(this, R.string.pwdnotsame, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.editsuccess, Toast.LENGTH_SHORT).show();
						app.optionInfo.LockPassWord=newpwd;
						Option.Save(app.optionInfo, this);
					}
				}
			}
		}else{
			//未设置过 
			if(newpwd.equals("")){
				Toast.makeText(this, R.string.passwordisnull, Toast.LENGTH_SHORT).show();
			}else if(newpwd1.equals("")){
				Toast.makeText(this, R.string.passwordisnull, Toast.LENGTH_SHORT).show();
			}else{
				if (!app.optionInfo.LockPassWord.equals("")) {
					if (!oldpwd.equals(app.optionInfo.LockPassWord)) {
						Toast.makeText(this, R.string.oldpwderror, Toast.LENGTH_SHORT).show();
					}
				}else{
					if (!newpwd.equals(newpwd1)) {
						Toast.makeText(this, R.string.pwdnotsame, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.editsuccess, Toast.LENGTH_SHORT).show();
						app.optionInfo.LockPassWord=newpwd;
						Option.Save(app.optionInfo, this);
					}
				}
			}
		}
	}
}
