/*
 * Shows one stored memorandum record read-only. The InputType preference picks both the layout and
 * the set of fields to fill, and the GrpColor preference tints the screen. onCreate takes the
 * record from the "t_memorandums" intent extra, binds the views and calls updateView, which looks
 * up the group name in the database and writes the fields for the current type. Tapping a label
 * copies its value to the clipboard, the mail icons open a mail compose screen, and the address
 * link opens a map. After the edit screen returns, the record is reloaded by row id and redrawn,
 * or the screen closes if the row is gone.
 */
package com.welvemex.memorandums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.memorandums.db.DatabaseOpenHelper;
import com.welvemex.memorandums.db.NpgDb;
import com.welvemex.memorandums.db.NpgDbDao;

public class ShowActivity extends Activity {

    /**
     * The record on display. It comes from the "t_memorandums" extra in onCreate and is replaced
     * by a fresh database load in onActivityResult; updateView and every click handler read it.
     */
    private NpgDb MyDb = null;
    /**
     * Each label is bound once in onCreate from the inflated layout; updateView writes only the
     * labels that the current InputType uses.
     */
    private TextView TitleLabel = null;
    private TextView Name1Label = null;
    private TextView Name2Label = null;
    private TextView Name3Label = null;
    private TextView Number1Label = null;
    private TextView Number2Label = null;
    private TextView Date1Label = null;
    private TextView Date2Label = null;
    private TextView mail1Label = null;
    private TextView mail2Label = null;
    private TextView hpLabel = null;
    private TextView addressLabel = null;
    private TextView buildingLabel = null;
    private TextView tel1Label = null;
    private TextView tel2Label = null;
    private TextView groupNmLabel = null;
    private TextView memoranLabel = null;
    /**
     * The layout variant, read once from preferences in onCreate. Values 1 to 15 select show1 to
     * show15, and any other value, including the default 0, selects the plain show layout and the
     * default field branch.
     */
    private int InputType = 0;
    /**
     * Assigned only in updateView, and only for the types that show an image (0, 4, 8, 14, 15).
     */
    private ImageView mImageView;

    /**
     * Their visibility is decided in updateView from whether the matching mail address is empty.
     */
    private ImageView MailIcon1 = null;
    private ImageView MailIcon2 = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title is the app name and the screen name joined by ": ".
        setTitle(getText(R.string.app_name)+": "+getText(R.string.show_activity_title));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        InputType = pref.getInt("InputType", 0);

        // The default 0 gives red, green and blue all 0, so the sum below is 0 and the white style
        // is used.
        int bkcolor = pref.getInt("GrpColor", 0 );
        int r1 = Color.red(bkcolor);
        int g1 = Color.green(bkcolor);
        int b1 = Color.blue(bkcolor);
        // The sum ranges from 0 to 765, so 384 is roughly half brightness. For example, a light
        // gray 0xC0C0C0 gives 192+192+192 = 576, which selects black_style and a white title
        // color; a dark 0x202020 gives 96 and keeps white_style. setTheme must run before
        // setContentView so that the inflated views get the theme.
        if (r1+g1+b1 > 384) {
            setTheme(R.style.black_style);
            setTitleColor(Color.WHITE);
        } else {
            setTheme(R.style.white_style);
        }
        // The layout chosen here must hold every view id looked up below, because the lookups do
        // not depend on the type.
        switch (InputType) {
            case 1:     setContentView(R.layout.show1);
                        break;
            case 2:     setContentView(R.layout.show2);
                        break;
            case 3:     setContentView(R.layout.show3);
                        break;
            case 4:     setContentView(R.layout.show4);
                        break;
            case 5:     setContentView(R.layout.show5);
                        break;
            case 6:     setContentView(R.layout.show6);
                        break;
            case 7:     setContentView(R.layout.show7);
                        break;
            case 8:     setContentView(R.layout.show8);
                        break;
            case 9:     setContentView(R.layout.show9);
                        break;
            case 10:    setContentView(R.layout.show10);
                        break;
            case 11:    setContentView(R.layout.show11);
                        break;
            case 12:    setContentView(R.layout.show12);
                        break;
            case 13:    setContentView(R.layout.show13);
                        break;
            case 14:    setContentView(R.layout.show14);
                        break;
            case 15:    setContentView(R.layout.show15);
                        break;
            default:    setContentView(R.layout.show);
                        break;
        }
        // The group color set here is the same one used to choose the theme above, so text
        // contrast follows the background.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.MainForm);
        linearLayout.setBackgroundColor(bkcolor);

        Intent intent = getIntent();
        // The record is stored as a Serializable extra; the edit menu passes it on under the same
        // key.
        MyDb = (NpgDb) intent.getSerializableExtra("t_memorandums");
        TitleLabel = (TextView) findViewById(R.id.TitleLabel);
        Name1Label = (TextView) findViewById(R.id.Name1Label);
        Name2Label = (TextView) findViewById(R.id.Name2Label);
        Name3Label = (TextView) findViewById(R.id.Name3Label);
        Number1Label = (TextView) findViewById(R.id.Number1Label);
        Number2Label = (TextView) findViewById(R.id.Number2Label);
        Date1Label = (TextView) findViewById(R.id.Date1Label);
        Date2Label = (TextView) findViewById(R.id.Date2Label);
        mail1Label = (TextView) findViewById(R.id.mail1Label);
        mail2Label = (TextView) findViewById(R.id.mail2Label);
        hpLabel = (TextView) findViewById(R.id.hpLabel);
        addressLabel = (TextView) findViewById(R.id.addressLabel);
        buildingLabel = (TextView) findViewById(R.id.buildingLabel);
        tel1Label = (TextView) findViewById(R.id.tel1Label);
        tel2Label = (TextView) findViewById(R.id.tel2Label);
        groupNmLabel = (TextView) findViewById(R.id.groupNmLabel);
        memoranLabel = (TextView) findViewById(R.id.memoranLabel);
        MailIcon1 = (ImageView) findViewById(R.id.icMail1);
        MailIcon2 = (ImageView) findViewById(R.id.icMail2);

        // The first fill of the screen. onActivityResult calls updateView again after reloading
        // the record.
        updateView();

    }

    //DBから最新の情報を読込表示する。
    private void updateView() {
        // Records which mail icons are decided after the switch: 0 leaves both icons as the layout
        // has them, 1 decides icon 1 only, and 2 decides both.
        Integer visiIcon = 0;

        // A readable database is opened for this one lookup and closed straight after the cursor.
        DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The group row is matched on the record's group code, and the name is read from the third
        // column. If no row matches, the group label keeps whatever text it already had.
        String query = "select * from t_group where grop_code = " + MyDb.getGroupKb() + ";";
        Cursor c = db.rawQuery(query ,null);
        if (c.moveToFirst()) {
            groupNmLabel.setText(c.getString(2));
        }
        c.close();
        db.close();
        TitleLabel.setText(MyDb.getTitle());
        memoranLabel.setText(MyDb.getMemoran());
        // Several cases have no break and run on into the next one. 1 runs into 2, 5 into 9, 13
        // into 10 and then 12, 14 into 11, and 10 into 12. A type that runs on gets the union of
        // both field sets.
        switch (InputType) {
            // Type 1 sets the third name and both numbers, then continues into type 2's steps and
            // ends with visiIcon 1.
            case 1:
                Name3Label.setText(MyDb.getName3());
                Number1Label.setText(MyDb.getNumber1());
                Number2Label.setText(MyDb.getNumber2());
            case 2:
                    // Underlined labels are drawn like links, here name 1, name 2 and mail 1. The
                    // span covers the whole string, from 0 to its length.
                    SpannableString spannableString1 = new SpannableString(MyDb.getName1());
                    spannableString1.setSpan(new UnderlineSpan(), 0, spannableString1.length(), 0);
                    Name1Label.setText(spannableString1);
                    SpannableString spannableString2 = new SpannableString(MyDb.getName2());
                    spannableString2.setSpan(new UnderlineSpan(), 0, spannableString2.length(), 0);
                    Name2Label.setText(spannableString2);
                    SpannableString spannableString6 = new SpannableString(MyDb.getMail1());
                    spannableString6.setSpan(new UnderlineSpan(), 0, spannableString6.length(), 0);
                    mail1Label.setText(spannableString6);
                    hpLabel.setText(MyDb.getHp());
                    visiIcon = 1;
                    break;
            // Type 3 underlines number 1, name 2 and mail 1, shows date 1 in the sFmt format, and
            // enables mail icon 1.
            case 3:
                    SpannableString spannableString3 = new SpannableString(MyDb.getNumber1());
                    spannableString3.setSpan(new UnderlineSpan(), 0, spannableString3.length(), 0);
                    Number1Label.setText(spannableString3);
                    SpannableString spannableString4 = new SpannableString(MyDb.getName2());
                    spannableString4.setSpan(new UnderlineSpan(), 0, spannableString4.length(), 0);
                    Name2Label.setText(spannableString4);
                    Date1Label.setText(Utils.sFmt.format(MyDb.getDate1()));
                    tel1Label.setText(MyDb.getTel1());
                    Name1Label.setText(MyDb.getName1());
                    SpannableString spannableString5 = new SpannableString(MyDb.getMail1());
                    spannableString5.setSpan(new UnderlineSpan(), 0, spannableString5.length(), 0);
                    mail1Label.setText(spannableString5);
                    hpLabel.setText(MyDb.getHp());
                    visiIcon = 1;
                    break;
            // Type 4 shows plain names and date 1. Its image is handled after the switch.
            case 4:
                    Name1Label.setText(MyDb.getName1());
                    Name2Label.setText(MyDb.getName2());
                    Name3Label.setText(MyDb.getName3());
                    Date1Label.setText(Utils.sFmt.format(MyDb.getDate1()));
                    tel1Label.setText(MyDb.getTel1());
                    break;
            // Type 5 formats date 1 with ymFmt instead of sFmt, sets the homepage, and then
            // continues into type 9's fields.
            case 5:
                    Date1Label.setText(Utils.ymFmt.format(MyDb.getDate1()));
                    hpLabel.setText(MyDb.getHp());
            case 9:
                    SpannableString spannableString7 = new SpannableString(MyDb.getNumber1());
                    spannableString7.setSpan(new UnderlineSpan(), 0, spannableString7.length(), 0);
                    Number1Label.setText(spannableString7);
                    tel1Label.setText(MyDb.getTel1());
                    Name1Label.setText(MyDb.getName1());
                    Name2Label.setText(MyDb.getName2());
                    Name3Label.setText(MyDb.getName3());
                    Number2Label.setText(MyDb.getNumber2());
                    break;
            // Type 6 underlines number 1, name 2 and name 3, and also uses ymFmt for date 1.
            case 6:
                    SpannableString spannableString8 = new SpannableString(MyDb.getNumber1());
                    spannableString8.setSpan(new UnderlineSpan(), 0, spannableString8.length(), 0);
                    Number1Label.setText(spannableString8);
                    SpannableString spannableString9 = new SpannableString(MyDb.getName2());
                    spannableString9.setSpan(new UnderlineSpan(), 0, spannableString9.length(), 0);
                    Name2Label.setText(spannableString9);
                    SpannableString spannableString10 = new SpannableString(MyDb.getName3());
                    spannableString10.setSpan(new UnderlineSpan(), 0, spannableString10.length(), 0);
                    Name3Label.setText(spannableString10);
                    tel1Label.setText(MyDb.getTel1());
                    Name1Label.setText(MyDb.getName1());
                    Number2Label.setText(MyDb.getNumber2());
                    Date1Label.setText(Utils.ymFmt.format(MyDb.getDate1()));
                    hpLabel.setText(MyDb.getHp());
                    break;
            case 7:
                    SpannableString spannableString11 = new SpannableString(MyDb.getName2());
                    spannableString11.setSpan(new UnderlineSpan(), 0, spannableString11.length(), 0);
                    Name2Label.setText(spannableString11);
                    break;
            // Type 8 fills no fields here. Only the title, memo and group name set above, plus the
            // image, are shown.
            case 8:
                    break;
            // Type 13 adds names 2 and 3 and tel 1, then continues through type 10 (name 1) into
            // type 12 (number 1 and both dates).
            case 13:
                    Name2Label.setText(MyDb.getName2());
                    Name3Label.setText(MyDb.getName3());
                    tel1Label.setText(MyDb.getTel1());
            case 10:
                    Name1Label.setText(MyDb.getName1());
            case 12:
                    Number1Label.setText(MyDb.getNumber1());
                    Date1Label.setText(Utils.sFmt.format(MyDb.getDate1()));
                    Date2Label.setText(Utils.sFmt.format(MyDb.getDate2()));
                    break;
            // Type 14 adds name 3 and tel 2, then continues into type 11's names, number and tel
            // 1.
            case 14:
                    Name3Label.setText(MyDb.getName3());
                    tel2Label.setText(MyDb.getTel2());
            case 11:
                    Name1Label.setText(MyDb.getName1());
                    Name2Label.setText(MyDb.getName2());
                    Number1Label.setText(MyDb.getNumber1());
                    tel1Label.setText(MyDb.getTel1());
                    break;
            // Type 15 matches the default branch except that it leaves the homepage label unset.
            // Both mail addresses are underlined and both icons are decided.
            case 15:
                    Name1Label.setText(MyDb.getName1());
                    Name2Label.setText(MyDb.getName2());
                    Number1Label.setText(MyDb.getNumber1());
                    Number2Label.setText(MyDb.getNumber2());
                    Date1Label.setText(Utils.sFmt.format(MyDb.getDate1()));
                    Date2Label.setText(Utils.sFmt.format(MyDb.getDate2()));
                    tel1Label.setText(MyDb.getTel1());
                    tel2Label.setText(MyDb.getTel2());
                    addressLabel.setText(MyDb.getAddress());
                    buildingLabel.setText(MyDb.getBuilding());

                    SpannableString spannableString15 = new SpannableString(MyDb.getMail1());
                    spannableString15.setSpan(new UnderlineSpan(), 0, spannableString15.length(), 0);
                    mail1Label.setText(spannableString15);
                    SpannableString spannableString16 = new SpannableString(MyDb.getMail2());
                    spannableString16.setSpan(new UnderlineSpan(), 0, spannableString16.length(), 0);
                    mail2Label.setText(spannableString16);
                    visiIcon = 2;
                    break;
            // This branch serves type 0 and any value outside 1 to 15 and fills every label. The
            // address label set here is replaced by the linked version below only when InputType
            // is exactly 0.
            default:
                    Name1Label.setText(MyDb.getName1());
                    Name2Label.setText(MyDb.getName2());
                    Name3Label.setText(MyDb.getName3());
                    Number1Label.setText(MyDb.getNumber1());
                    Number2Label.setText(MyDb.getNumber2());
                    Date1Label.setText(Utils.sFmt.format(MyDb.getDate1()));
                    Date2Label.setText(Utils.sFmt.format(MyDb.getDate2()));
                    hpLabel.setText(MyDb.getHp());
                    tel1Label.setText(MyDb.getTel1());
                    tel2Label.setText(MyDb.getTel2());
                    addressLabel.setText(MyDb.getAddress());
                    buildingLabel.setText(MyDb.getBuilding());

                    SpannableString spannableString17 = new SpannableString(MyDb.getMail1());
                    spannableString17.setSpan(new UnderlineSpan(), 0, spannableString17.length(), 0);
                    mail1Label.setText(spannableString17);
                    SpannableString spannableString18 = new SpannableString(MyDb.getMail2());
                    spannableString18.setSpan(new UnderlineSpan(), 0, spannableString18.length(), 0);
                    mail2Label.setText(spannableString18);
                    visiIcon = 2;
                    break;
        }

        //メールアイコンの表示/非表示の判定
        if(visiIcon >= 1) {
            // An icon is shown only when its address is non-empty, so tapping it never starts a
            // compose screen with an empty "mailto:".
            if(Utils.isNullOrZeroLength(MyDb.getMail1()) == false){
                MailIcon1.setVisibility(View.VISIBLE);
            } else {
                MailIcon1.setVisibility(View.GONE);
            }
        }
        if(visiIcon == 2) {
            if(Utils.isNullOrZeroLength(MyDb.getMail2()) == false){
                MailIcon2.setVisibility(View.VISIBLE);
            } else {
                MailIcon2.setVisibility(View.GONE);
            }
        }

        //住所をリンクさせる。
        if (InputType == 0 || InputType == 15) {
            String address = MyDb.getZipCode() + " " + MyDb.getAddress();
            SpannableString addressSpan = new SpannableString(address);
            addressSpan.setSpan(new AddressSpan(), 0, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            addressLabel.setText(addressSpan);
            // A ClickableSpan only receives taps when the TextView has a link movement method.
            addressLabel.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //画像データ
        if (InputType == 0 || InputType == 4 || InputType == 8 || InputType == 14 || InputType == 15){
            mImageView = (ImageView) findViewById(R.id.ImageSelect);
            // This is the object kept from the previous instance across a configuration change. It
            // is null on a fresh start, and then the image is loaded again from the stored URI.
            ViewCache cache = (ViewCache) getLastNonConfigurationInstance();
            if (cache == null) {
                // ビュー切り替え時
                if (MyDb != null) {
                    // A record with no image URI shows the bundled noimage drawable.
                    if (MyDb.getImageUrl() != null) {
                        Uri uri = Uri.parse(MyDb.getImageUrl());
                        Utils.loadBitmap(this, mImageView, uri, Utils.SAVE_FITSIZE);
                    } else {
                        mImageView.setImageResource(R.drawable.noimage);
                    }
                }
            } else {
                // 画面の回転時
                mImageView.setTag(cache.bmp);
                if(cache.bmp!=null){
                    mImageView.setImageBitmap(cache.bmp);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // The stored Help_key of 3 is written on every resume, so it stays 3 whenever this screen
        // is in front.
        super.onResume();
        // Get back the setting value
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the key value for HELP
        sp.edit().putInt("Help_key", 3).commit();
    }


    //クリックされた項目の文字列をクリップボードに保存する。
    public void onClickButton(View view) {
        String clipword = null;
        ClipboardManager clipboard;
        if (view.getId() == R.id.icMail1) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + MyDb.getMail1()));
            // Without a handler for mailto, startActivity throws an ActivityNotFoundException,
            // which this method does not catch. The icon is hidden when the address is empty.
            startActivity(intent);
        } else if (view.getId() == R.id.icMail2) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + MyDb.getMail2()));
            startActivity(intent);
        } else {
            // This is the older text-only ClipboardManager from android.text, as imported.
            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            switch (view.getId()) {
                case R.id.Name1Label:
                    clipword = MyDb.getName1();
                    break;
                case R.id.Name2Label:
                    clipword = MyDb.getName2();
                    break;
                case R.id.Name3Label:
                    clipword = MyDb.getName3();
                    break;
                case R.id.Number1Label:
                    clipword = MyDb.getNumber1();
                    break;
                case R.id.mail1Label:
                    clipword = MyDb.getMail1();
                    break;
                case R.id.mail2Label:
                    clipword = MyDb.getMail2();
                    break;
            }
            clipboard.setText(clipword);
            Toast.makeText(this, getText(R.string.clip_copyMsg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, returns true.
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.menu_more:
                Intent moreintent;
                moreintent = new Intent(ShowActivity.this, HelpActivity.class);
                startActivity(moreintent);
                break;
            case R.id.menu_edit:
                // The current record goes to the edit screen under the same key it arrived with.
                // Request code 1 is the only request started here, and onActivityResult reloads
                // the record whatever comes back.
                Intent registIntent = new Intent(ShowActivity.this, RegistActivity.class);
                registIntent.putExtra("t_memorandums", MyDb);

                startActivityForResult(registIntent, 1);
                break;
            case R.id.menu_copy:
                // Each value is written and committed through its own editor, so the 20 clp_ keys
                // are saved by 20 separate synchronous commits. Dates are stored as longs and
                // everything else as strings or ints.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                sp.edit().putInt("clp_InputType", InputType).commit();
                sp.edit().putInt("clp_group_kb", MyDb.getGroupKb()).commit();
                sp.edit().putString("clp_group_nm", MyDb.getGroupNm()).commit();
                sp.edit().putString("clp_title", MyDb.getTitle()).commit();
                sp.edit().putString("clp_name1", MyDb.getName1()).commit();
                sp.edit().putString("clp_name2", MyDb.getName2()).commit();
                sp.edit().putString("clp_name3", MyDb.getName3()).commit();
                sp.edit().putString("clp_number1", MyDb.getNumber1()).commit();
                sp.edit().putString("clp_number2", MyDb.getNumber2()).commit();
                sp.edit().putLong("clp_date1", MyDb.getDate1()).commit();
                sp.edit().putLong("clp_date2", MyDb.getDate2()).commit();
                sp.edit().putString("clp_mail1", MyDb.getMail1()).commit();
                sp.edit().putString("clp_mail2", MyDb.getMail2()).commit();
                sp.edit().putString("clp_hp", MyDb.getHp()).commit();
                sp.edit().putString("clp_zipCode", MyDb.getZipCode()).commit();
                sp.edit().putString("clp_address", MyDb.getAddress()).commit();
                sp.edit().putString("clp_building", MyDb.getBuilding()).commit();
                sp.edit().putString("clp_tel1", MyDb.getTel1()).commit();
                sp.edit().putString("clp_tel2", MyDb.getTel2()).commit();
                sp.edit().putString("clp_memoran", MyDb.getMemoran()).commit();
                Toast.makeText(ShowActivity.this, getText(R.string.menu_copyMsg), Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //データを再読込してMyDbに格納する。削除されていれば画面を閉じる。
        NpgDbDao dao = new NpgDbDao(this);
        // A null result means the row no longer exists. The screen then closes with
        // RESULT_CANCELED instead of drawing from a null record.
        MyDb = dao.load(MyDb.getRowid());

        if (MyDb == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            updateView();
        }

        return;
    }

//-------------------------------------------------------------------------
//地図画面を開くクラス
    class AddressSpan extends ClickableSpan {

        @Override
        @SuppressLint("NewApi")
        public void onClick(View widget) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without an active network, no map is opened and an error toast is shown.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                Toast toast = Toast.makeText(ShowActivity.this, R.string.error_netowork, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // True selects the in-app MapActivity; false selects the external maps app
                // instead.
                boolean MapFlag = true;
                //Geocoder API の データが存在するか
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                    if(Geocoder.isPresent() == false) {
                        MapFlag=false;
                    }
                }
                //機種指定でローカルの地図を表示させない。
                if( android.os.Build.MODEL.equals("SO-02E")) {
                    MapFlag = false;
                }

                if(MapFlag == false) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The explicit component targets a single maps app. If that app is not
                    // installed, startActivity throws an ActivityNotFoundException, which becomes
                    // a toast.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    try {
                        // The address is URI-encoded so spaces and non-ASCII text survive in the q
                        // parameter.
                        intent.setData(Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(MyDb.getAddress())));
                        // FLAG_ACTIVITY_NEW_TASK starts the maps app in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        Toast toast = Toast.makeText(ShowActivity.this, R.string.error_Gmap, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (info.isConnected()) {
                    Intent mapIntent = new Intent(ShowActivity.this, MapActivity.class);
                    mapIntent.putExtra("address", MyDb.getAddress());
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MapActivity in the task instead
                    // of stacking a second one.
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mapIntent);
                } else {
                    Toast toast = Toast.makeText(ShowActivity.this, R.string.error_netowork, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

//-------------------------------------------------------------------------

    /**
     * 画像をキャッシュするためのクラス
     *
     */
    private static class ViewCache {
        /**
         * Read in updateView when getLastNonConfigurationInstance returns a cache; a null bitmap
         * there leaves the layout's image in place.
         */
        private Bitmap bmp;        // 画像
    }

}
