/*
 * Drives the calculator screen and its unit-converter tab. Each keypad button is routed through
 * onClick, which edits the expression text in input using the key symbols ×, ÷ and %, then pushes
 * that text to the last row of the history list through CalculatorAdapter.setExpression. On '=',
 * trailing operators are padded, implicit multiplications are made explicit, the text is evaluated
 * with EvalEx, and the expression and result are appended to historyList. The flags
 * expectingOperand and quitFlag carry state between key presses: the first tracks whether the last
 * operand is wrapped as "(-x)", and the second marks that a result was just shown. At startup,
 * onCreate compares a remote version number with the installed one and reads a launch counter from
 * preferences to choose between an update dialog and a rate dialog.
 */
package com.renravex.converter.calculator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.dialog.DialogHelper;
import com.android.client.AnalyticsAgent;
import com.renravex.converter.calculator.R;
import com.renravex.converter.calculator.util.AppStoreHelper;
import com.udojava.evalex.Expression;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every keypad button shares one onClick, which tells the
 * buttons apart by view id.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Holds finished calculations as "expression=result" strings. The same list object is shared
     * with historyAdapter, so if this field is replaced, setHistory must be called with the new
     * list.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    /**
     * Read from the remote switch "digital_comma" in loadSettings. When it is true,
     * formatWithCommas groups the digits of results.
     */
    private boolean digitComma = false;
    /**
     * Read from the remote switch "copy_history". When it is false, tapping a history row does
     * nothing.
     */
    private boolean copyHistory = false;

    private ViewSwitcher viewSwitcher;
    private TextView resultField;
    private Handler handler;
    private EditText inputField;
    private CalculatorAdapter historyAdapter;
    private RecyclerView historyView;
    private ImageView btnDelete;
    /**
     * Set to false only after the sign key wraps the last operand as "(-x)". While it is false,
     * the next sign press unwraps that operand instead of wrapping it again. Digits, operators,
     * '=', clear and deleting a ')' all set it back to true.
     */
    private boolean expectingOperand;
    /**
     * Scratch value written by both isInputTooLong and the sign branch of onClick. It holds the
     * text after the last +, -, × or ÷.
     */
    private String lastOperand;
    private TextView btnSign;
    private TextView btnPercent;
    private TextView btn0;
    private TextView btn1;
    private TextView btn2;
    private TextView btn3;
    private TextView btn4;
    private TextView btn5;
    private TextView btn6;
    private TextView btn7;
    private TextView btn8;
    private TextView btn9;
    private TextView btnDot;
    private View btnPlus;
    private View btnMinus;
    private View btnMultiply;
    private View btnDivide;
    private View btnEquals;
    private TextView btnClear;
    /**
     * Holds the expression being typed, using ×, ÷ and % as they appear on the keys. After '=' it
     * is replaced by the result text or by "ERROR".
     */
    private StringBuilder input;
    /**
     * Usually the same builder object as input, so an edit to one shows in the other. On '=',
     * input moves to a new builder holding the result, while this field keeps the evaluated
     * expression.
     */
    private StringBuilder fullInput;
    /**
     * True right after '=' has shown a result. appendInput then starts a fresh expression, and
     * each other key clears the flag.
     */
    private boolean quitFlag;
    private int versionCode;
    private int remoteVersion;
    private SharedPreferences mySharePreferences;
    /**
     * Stored under the preference key "isComment".
     */
    private int launchCount;
    /**
     * Stored under the preference key "isHasComment". Only the two buttons of the rate dialog set
     * it to true.
     */
    private boolean rateAnswered;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsAgent.onCreate(this);
        AnalyticsAgent.showFullScreen("full_start");

        // DisplayScaler is initialised before setContentView and applied right after it. Views
        // inflated later, such as dialogs and list rows, are passed through
        // DisplayScaler.adaptView.
        DisplayScaler.init(this, 1080, 1920);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        DisplayScaler.apply(this);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        handler = new Handler();
        // No operand is wrapped yet, so the first sign press takes the wrapping branch.
        expectingOperand = true;
        input = new StringBuilder();
        fullInput = new StringBuilder();

        // The remote config string is parsed as a JSON object, and its integer "version" is
        // compared with the installed versionCode.
        String configString = AnalyticsAgent.getRemoteConfig();
        versionCode = 1;
        remoteVersion = 1;
        // Both lookups share one try block. If the package lookup throws, the JSON is never
        // parsed; if parsing throws or "version" is missing, remoteVersion stays 1.
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;

            JSONObject jsonObject = new JSONObject(configString);
            remoteVersion = jsonObject.getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SharePreferences
        mySharePreferences = getSharedPreferences("calculator", Activity.MODE_PRIVATE);
        // Check version
        if (remoteVersion > versionCode) {
            // The update dialog and the rate dialog are never shown on the same launch. A launch
            // that shows the update dialog does not advance the rate counter.
            showUpdateDialog();
        } else {
            //check rating
            launchCount = mySharePreferences.getInt("isComment", 0);
            rateAnswered = mySharePreferences.getBoolean("isHasComment", false);

            // launchCount counts launches that skip the update dialog; the first one stores 1. The
            // rate dialog appears on the 2nd to 4th such launch, unless one of its buttons was
            // already pressed.
            if (launchCount > 0 && launchCount <= 3 && !rateAnswered) {
                showRateDialog();
            }
            launchCount++;
            // commit writes synchronously, so the new count is stored before startup continues.
            mySharePreferences.edit().putInt("isComment", launchCount).commit();
        }

        AnalyticsAgent.trackEvent("主页面", "启动次数", "", 1);

        View loadingView = View.inflate(this, R.layout.activity_loading, null);

        // bindViews must run before setListeners, because setListeners dereferences the button
        // fields that bindViews fills.
        bindViews();
        setListeners();
        loadSettings();
    }

    /**
     * If the first getRemoteSwitch call throws, both switches stay false. If only the second
     * throws, copyHistory stays false.
     */
    void loadSettings() {
        try {
            digitComma = AnalyticsAgent.getRemoteSwitch("digital_comma");
            copyHistory = AnalyticsAgent.getRemoteSwitch("copy_history");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The yes button and the close button both store "isHasComment" = true, so pressing either one
     * keeps the dialog from appearing on later launches. Only these two buttons write that flag.
     */
    private void showRateDialog() {

        final View view = View.inflate(this, R.layout.dialog_rotate, null);
        DisplayScaler.adaptView(view);
        final AlertDialog dialog = DialogHelper.showDialog(this, view);

        TextView yesView = (TextView) view.findViewById(R.id.yes);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySharePreferences.edit().putBoolean("isHasComment", true).commit();
                AnalyticsAgent.rateApp();
                dialog.dismiss();
            }
        });

        View closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySharePreferences.edit().putBoolean("isHasComment", true).commit();
                dialog.dismiss();
            }
        });

    }

    /**
     * Neither button stores anything, so this dialog appears on every launch while the remote
     * version stays above the installed one. The yes button passes this app's package name to
     * AppStoreHelper.openStore.
     */
    private void showUpdateDialog() {

        final View view = View.inflate(this, R.layout.dialog_update, null);
        DisplayScaler.adaptView(view);
        final AlertDialog dialog = DialogHelper.showDialog(this, view);

        TextView yesView = (TextView) view.findViewById(R.id.yes);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreHelper.openStore(MainActivity.this, getPackageName());
                dialog.dismiss();
            }
        });

        View closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks up the keypad views, sets up the history list and the two mode tabs of the
     * ViewSwitcher, and fills the unit grid.
     */
    private void bindViews() {

        btn0 = (TextView) findViewById(R.id.iv_0);
        btn1 = (TextView) findViewById(R.id.iv_1);
        btn2 = (TextView) findViewById(R.id.iv_2);
        btn3 = (TextView) findViewById(R.id.iv_3);
        btn4 = (TextView) findViewById(R.id.iv_4);
        btn5 = (TextView) findViewById(R.id.iv_5);
        btn6 = (TextView) findViewById(R.id.iv_6);
        btn7 = (TextView) findViewById(R.id.iv_7);
        btn8 = (TextView) findViewById(R.id.iv_8);
        btn9 = (TextView) findViewById(R.id.iv_9);

        btnPlus = findViewById(R.id.iv_jia);
        btnMinus = findViewById(R.id.iv_jian);
        btnMultiply = findViewById(R.id.iv_cheng);
        btnDivide = findViewById(R.id.iv_chu);
        btnDelete = (ImageView) findViewById(R.id.iv_delete);
        btnSign = (TextView) findViewById(R.id.iv_fu);
        btnPercent = (TextView) findViewById(R.id.iv_baifen);
        btnDot = (TextView) findViewById(R.id.iv_dian);
        btnClear = (TextView) findViewById(R.id.iv_c);
        btnEquals = findViewById(R.id.iv_deng);
        historyView = (RecyclerView) findViewById(R.id.recycleview);

        // inputField and resultField come from a separately inflated rootview layout, which is the
        // same layout the adapter uses for its live row. Here they supply the base text sizes and
        // are the fields that onClick writes, reads back and clears.
        View view = View.inflate(this, R.layout.rootview, null);
        DisplayScaler.adaptView(view);
        inputField = (EditText) view.findViewById(R.id.input);
        resultField = (TextView) view.findViewById(R.id.result);
        // The base sizes are captured in pixels only once. adjustTextSize and adjustResultTextSize
        // therefore always scale from these starting sizes, not from a size that was already
        // shrunk.
        textSize = (int) inputField.getTextSize();
        textHeight = (int) resultField.getTextSize();
        historyView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same historyList object, so adding to the list and then calling
        // setHistory refreshes the rows.
        historyAdapter = new CalculatorAdapter(historyList);
        historyView.setAdapter(historyAdapter);

        final View modeCommon = findViewById(R.id.mode_common);
        final View modeUnit = findViewById(R.id.mode_unit);
        modeCommon.setSelected(true);
        // Each tab acts only when it is not already selected, so repeated taps never step the
        // ViewSwitcher past its other child. The slide direction is set before each switch.
        modeCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    viewSwitcher.setInAnimation(MainActivity.this, R.anim.slide_right);
                    viewSwitcher.setOutAnimation(MainActivity.this, R.anim.slide_right_out);
                    v.setSelected(true);
                    modeUnit.setSelected(false);
                    viewSwitcher.showPrevious();
                }
            }
        });
        modeUnit.setSelected(false);
        modeUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    viewSwitcher.setInAnimation(MainActivity.this, R.anim.slide_left);
                    viewSwitcher.setOutAnimation(MainActivity.this, R.anim.slide_left_out);
                    v.setSelected(true);
                    modeCommon.setSelected(false);
                    viewSwitcher.showNext();
                }
            }
        });

        // res, nameRes and types are parallel arrays: entry i of each describes the same grid
        // cell, so all three must keep the same length and order.
        final int[] res = new int[]{
                R.drawable.ic_unit_area,
                R.drawable.ic_unit_length,
                R.drawable.ic_unit_power,
                R.drawable.ic_unit_pressure,
                R.drawable.ic_unit_speed,
                R.drawable.ic_unit_temperature,
                R.drawable.ic_unit_time,
                R.drawable.ic_unit_volume,
                R.drawable.ic_unit_weight
        };
        final int[] nameRes = new int[]{
                R.string.unit_area,
                R.string.unit_length,
                R.string.unit_power,
                R.string.unit_pressure,
                R.string.unit_speed,
                R.string.unit_temperature,
                R.string.unit_time,
                R.string.unit_volume,
                R.string.unit_weight
        };
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        // unit type ids passed to UnitActivity, in the same order as the icons
        final int[] types = new int[]{0, 4, 6, 7, 8, 9, 10, 12, 5};
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return res.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled view skips inflation and adaptView. Its text, icon and click listener
                // are still set on every bind, because a recycled view may now stand for a
                // different position.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.unit_it, null);
                    DisplayScaler.adaptView(convertView);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(nameRes[position]);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
                imageView.setImageResource(res[position]);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the unit type id for this cell and the string resource of its
                        // name.
                        UnitActivity.start(MainActivity.this, types[position], nameRes[position]);
                    }
                });
                return convertView;
            }
        });

    }

    private int textSize;
    private int textHeight;

    /**
     * Used only for the clear key. It switches the label between "C" (clears the expression) and
     * "AC" (the next press also clears the history).
     */
    private void setButtonLabel(TextView button, String text) {

        button.setText(text);
    }

    private void setListeners() {

        btn0.setOnClickListener(MainActivity.this);
        btn1.setOnClickListener(MainActivity.this);
        btn2.setOnClickListener(MainActivity.this);
        btn3.setOnClickListener(MainActivity.this);
        btn4.setOnClickListener(MainActivity.this);
        btn5.setOnClickListener(MainActivity.this);
        btn6.setOnClickListener(MainActivity.this);
        btn7.setOnClickListener(MainActivity.this);
        btn8.setOnClickListener(MainActivity.this);
        btn9.setOnClickListener(MainActivity.this);
        btnPlus.setOnClickListener(MainActivity.this);
        btnMinus.setOnClickListener(MainActivity.this);
        btnMultiply.setOnClickListener(MainActivity.this);
        btnDivide.setOnClickListener(MainActivity.this);
        btnEquals.setOnClickListener(MainActivity.this);
        btnDot.setOnClickListener(MainActivity.this);
        btnDelete.setOnClickListener(MainActivity.this);
        btnSign.setOnClickListener(MainActivity.this);
        btnPercent.setOnClickListener(MainActivity.this);
        btnClear.setOnClickListener(MainActivity.this);
    }

    /**
     * Dispatches on the view id. Digits go through appendInput and the four operators through
     * appendOperator. '=', clear, delete, sign, percent and point are handled inline, and each of
     * them that changes input refreshes inputField and the adapter's live row.
     */
    @Override
    public void onClick(View view) {

        String result = "";
        switch (view.getId()) {
            case R.id.iv_0:

                // With two or more characters, a zero is appended unless every character so far is
                // '0'. With one character or none, the zero is refused only after a lone "0". So
                // "0" stays "0", "5" becomes "50" and "5+" becomes "5+0".
                if (input.length() > 1) {
                    for (int i = 0; i < input.length(); i++) {
                        if ('0' != input.toString().charAt(i)) {
                            appendInput("0");
                            return;
                        }
                    }
                } else {

                    if (input.length() != 0) {

                        if ('0' == input.toString().charAt(0)) {
                            return;
                        }
                    }
                    appendInput("0");
                }

                break;
            case R.id.iv_1:
                appendInput("1");
                break;
            case R.id.iv_2:
                appendInput("2");
                break;
            case R.id.iv_3:
                appendInput("3");
                break;
            case R.id.iv_4:
                appendInput("4");
                break;
            case R.id.iv_5:
                appendInput("5");
                break;
            case R.id.iv_6:
                appendInput("6");
                break;
            case R.id.iv_7:
                appendInput("7");
                break;
            case R.id.iv_8:
                appendInput("8");
                break;
            case R.id.iv_9:
                appendInput("9");
                break;
            case R.id.iv_jia:
                appendOperator("+");
                break;
            case R.id.iv_jian:
                appendOperator("-");
                break;
            case R.id.iv_cheng:
                appendOperator("×");
                break;
            case R.id.iv_chu:
                appendOperator("÷");
                break;
            case R.id.iv_deng:

                if (input.toString().contains("=")) {
                    return;
                }

                expectingOperand = true;

                if (input.length() != 0) {

                    // A trailing + or - is completed with 0, and a trailing × or ÷ with 1, so the
                    // dangling operator leaves the value unchanged. For example, "8×" is evaluated
                    // as "8×1" = 8.
                    if ('+' == input.charAt(input.length() - 1)
                            || '-' == input.charAt(input.length() - 1)) {
                        input.append("0");
                    } else if ('×' == input.charAt(input.length() - 1)
                            || '÷' == input.charAt(input.length() - 1)) {
                        input.append("1");
                    }

                    // fullInput now points to the expression builder. Because input is reassigned
                    // to a new builder below, fullInput keeps the expression for the display and
                    // the history.
                    fullInput = input;

                    // make implicit multiplications after ')' and '%' explicit
                    String rewritten = input.toString()
                            .replace(")0", ")×0")
                            .replace(")1", ")×1")
                            .replace(")2", ")×2")
                            .replace(")3", ")×3")
                            .replace(")4", ")×4")
                            .replace(")5", ")×5")
                            .replace(")6", ")×6")
                            .replace(")7", ")×7")
                            .replace(")8", ")×8")
                            .replace(")9", ")×9")
                            .replace("%0", "×0.01×0")
                            .replace("%1", "×0.01×1")
                            .replace("%2", "×0.01×2")
                            .replace("%3", "×0.01×3")
                            .replace("%4", "×0.01×4")
                            .replace("%5", "×0.01×5")
                            .replace("%6", "×0.01×6")
                            .replace("%7", "×0.01×7")
                            .replace("%8", "×0.01×8")
                            .replace("%9", "×0.01×9")
                            .replace("%", "×0.01");

                    // The rewrite puts × after ')' and turns each '%' into ×0.01. So "50%" is
                    // evaluated as "50×0.01" = 0.5, and "(-3)2" as "(-3)×2" = -6. When nothing was
                    // rewritten, the builder itself is evaluated.
                    try {
                        if (rewritten.equals(input.toString())) {
                            result = evaluate(input);
                        } else {
                            result = evaluate(new StringBuilder(rewritten));
                        }

                        {
                            // Either way, input ends up holding the result text or "ERROR". That
                            // text starts the next expression if an operator follows.
                            if (result.equals("Infinity") || result.equals("NaN")) {
                                result = "ERROR";
                            }
                            input = new StringBuilder(result);
                        }

                    } catch (Exception e) {
                        input = new StringBuilder("ERROR");
                    }
                    // inputField shows the evaluated expression. adjustResultTextSize then sizes
                    // resultField by the length of the result, which is now in input.
                    inputField.setText(fullInput);
                    adjustInputTextSize();

                    adjustResultTextSize();

                    // The history entry has the form "expression=formatted result", for example
                    // "1234+1=1,235" with digital_comma on. reuseHistory later takes the part
                    // after '=' and removes the commas.
                    String formatted = formatWithCommas(input.toString());
                    historyList.add(fullInput + "=" + formatted);

                    // The live row gets the formatted result as its main text and the expression
                    // as its second text.
                    historyAdapter.setExpression(formatted, fullInput.toString());
                    historyAdapter.setHistory(historyList);

                    historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
                    setButtonLabel(btnClear, "C");
                    // Marks that a result is showing. The next digit then starts a new expression,
                    // while an operator continues from the result: "2+3", then '=', then '+' gives
                    // "5+".
                    quitFlag = true;
                }
                break;
            case R.id.iv_c:

                // A press while there is text clears the expression and relabels the key "AC". A
                // press when inputField and resultField both read empty clears the history
                // instead; the expression clear leaves historyList untouched.
                quitFlag = false;

                if (inputField.getText().toString().equals(""))
                    if (resultField.getText().toString().equals("")) {

                        // A new list is created instead of emptying the old one, and setHistory
                        // hands it to the adapter so that both keep pointing to the same list.
                        historyList = new ArrayList<>();
                        historyAdapter.setHistory(historyList);
                        return;
                    }

                expectingOperand = true;

                input = new StringBuilder();
                fullInput = new StringBuilder();
                inputField.setText("");
                resultField.setText("");

                historyAdapter.setExpression("", "");
                historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
                setButtonLabel(btnClear, "AC");

                break;
            case R.id.iv_delete:
                quitFlag = false;
                if (input.length() > 0) {

                    // A trailing ')' ends a "(-x)" wrapper made by the sign key, so delete removes
                    // the whole wrapper rather than one character. For example, "5+(-3)" becomes
                    // "5+3", and expectingOperand returns to true.
                    if (")".equals(input.substring(input.length() - 1,
                            input.length()))) {
                        expectingOperand = true;
                        int a;
                        a = input.toString().lastIndexOf("(-");
                        input.delete(a, a + 2);
                        a = input.toString().lastIndexOf(")");
                        input.delete(a, a + 1);

                    } else {
                        input.delete(input.length() - 1, input.length());
                    }

                    fullInput = input;
                    inputField.setText(fullInput);

                    // Passing null keeps the adapter's second text as it was.
                    historyAdapter.setExpression(fullInput.toString(), null);
                    historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
                    setButtonLabel(btnClear, "C");
                }
                break;

            case R.id.iv_fu:

                quitFlag = false;

                // The sign key does nothing while the last operand has 15 or more characters.
                if (isInputTooLong()) {
                    return;
                }

                int a = 0;

                if (expectingOperand) {

                    // d ends up as the index of the last +, -, × or ÷, or -1 if there is none, by
                    // taking the larger lastIndexOf at each step. a is the last '+', and b is the
                    // later of '+' and '-'.
                    a = input.lastIndexOf("+");
                    if (a <= -1) {
                        a = -1;
                    }
                    int b = input.lastIndexOf("-") > a ? input.lastIndexOf("-")
                            : a;
                    int c = input.lastIndexOf("×") > b ? input.lastIndexOf("×")
                            : b;
                    int d = input.lastIndexOf("÷") > c ? input.lastIndexOf("÷")
                            : c;

                    // the sign cannot be toggled right after × or ÷
                    if (input.lastIndexOf("×") != input.length() - 1
                            && input.lastIndexOf("÷") != input.length() - 1) {

                        // A trailing '+' becomes '-' and a trailing '-' becomes '+'. Otherwise the
                        // text after d is wrapped, so "5+3" (d = 1) becomes "5+(-3)" and a lone
                        // "7" (d = -1) becomes "(-7)". With empty input, both lastIndexOf checks
                        // above equal length - 1 = -1, so nothing changes.
                        if (a == input.length() - 1) {
                            input.deleteCharAt(input.length() - 1);
                            input.append("-");
                        } else if (b == input.length() - 1) {
                            input.deleteCharAt(input.length() - 1);
                            input.append("+");

                        } else if (input.length() != 0) {

                            lastOperand = input.substring(d + 1, input.length());

                            input.delete(d + 1, input.length());
                            input.append("(-" + lastOperand + ")");

                            // Setting this to false marks the last operand as wrapped, so the next
                            // sign press takes the unwrap branch below.
                            expectingOperand = false;
                        }
                    }

                } else {
                    // Unwraps the latest "(-x)" by removing its "(-" and its ')', which turns
                    // "5+(-3)" back into "5+3".
                    expectingOperand = true;
                    int a1;
                    a1 = input.toString().lastIndexOf("(-");
                    input.delete(a1, a1 + 2);
                    a1 = input.toString().lastIndexOf(")");
                    input.delete(a1, a1 + 1);
                }
                fullInput = input;
                inputField.setText(fullInput);
                inputField.setSelection(inputField.getText().length());
                historyAdapter.setExpression(fullInput.toString(), null);
                historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
                setButtonLabel(btnClear, "C");
                break;
            case R.id.iv_baifen:

                quitFlag = false;

                // A '%' is appended only right after a digit. So "50" becomes "50%", but "50+" and
                // "50%" stay unchanged. '=' later rewrites each '%' as ×0.01.
                if (input.length() == 0) {
                    break;
                }
                if ('0' == input.charAt(input.length() - 1) || '1' == input.charAt(input.length() - 1) || '2' == input.charAt(input.length() - 1)
                        || '3' == input.charAt(input.length() - 1) || '4' == input.charAt(input.length() - 1)
                        || '5' == input.charAt(input.length() - 1) || '6' == input.charAt(input.length() - 1) || '7' == input.charAt(input.length() - 1)
                        || '8' == input.charAt(input.length() - 1) || '9' == input.charAt(input.length() - 1)) {

                    input.append("%");
                    fullInput = input;
                    inputField.setText(fullInput);
                    inputField.setSelection(inputField.getText().length());
                    historyAdapter.setExpression(fullInput.toString(), null);
                    historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
                    setButtonLabel(btnClear, "C");
                }
                break;

            case R.id.iv_dian:
                quitFlag = false;

                if (input.length() == 0) {
                    break;
                }

                if ('0' == input.charAt(input.length() - 1) || '1' == input.charAt(input.length() - 1) || '2' == input.charAt(input.length() - 1)
                        || '3' == input.charAt(input.length() - 1) || '4' == input.charAt(input.length() - 1)
                        || '5' == input.charAt(input.length() - 1) || '6' == input.charAt(input.length() - 1) || '7' == input.charAt(input.length() - 1)
                        || '8' == input.charAt(input.length() - 1) || '9' == input.charAt(input.length() - 1)) {

                    // opIndex is the index of the last operator; no operator and an operator at
                    // index 0 both count as 0. A point is added only if the current operand has
                    // none yet: "1.5+2" (dotIndex = 1, opIndex = 3) becomes "1.5+2.", while "1.52"
                    // is left alone.
                    int plusIndex = input.lastIndexOf("+");
                    int minusIndex = input.lastIndexOf("-");
                    int timesIndex = input.lastIndexOf("×");
                    int divideIndex = input.lastIndexOf("÷");
                    int dotIndex = input.lastIndexOf(".");

                    int opIndex = plusIndex > 0 ? plusIndex : 0;
                    opIndex = minusIndex > opIndex ? minusIndex : opIndex;
                    opIndex = timesIndex > opIndex ? timesIndex : opIndex;
                    opIndex = divideIndex > opIndex ? divideIndex : opIndex;

                    // only one decimal point per operand
                    if (dotIndex < opIndex || dotIndex == -1) {
                        input.append(".");
                    }
                }
                // The display and the live row are refreshed even when no point was added.
                fullInput = input;
                inputField.setText(fullInput);
                inputField.setSelection(inputField.getText().length());
                historyAdapter.setExpression(fullInput.toString(), null);
                historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
                setButtonLabel(btnClear, "C");
                break;
            default:
                break;

        }

    }

    /**
     * An operator needs something before it, so on empty input nothing is added. expectingOperand
     * and quitFlag are still reset first. Because quitFlag is cleared without touching input, an
     * operator pressed after '=' continues from the shown result.
     */
    private void appendOperator(CharSequence newOperator) {

        expectingOperand = true;
        quitFlag = false;

        if (input.length() == 0) {
            return;
        }
        if ('=' == input.charAt(input.length() - 1)) {
            input.deleteCharAt(input.length() - 1);
        }

        // A trailing operator, including the full-width '－', is replaced rather than doubled, so
        // "5+" followed by × gives "5×".
        if ('+' == input.charAt(input.length() - 1)
                || '-' == input.charAt(input.length() - 1)
                || '－' == input.charAt(input.length() - 1)
                || '×' == input.charAt(input.length() - 1)
                || '÷' == input.charAt(input.length() - 1)) {
            input.deleteCharAt(input.length() - 1);
            input.append(newOperator);

            fullInput = input;
            inputField.setText(fullInput);
            historyAdapter.setExpression(fullInput.toString(), null);
            historyView.scrollToPosition(historyAdapter.getItemCount() - 1);
        } else {

            // close any open parentheses before the operator
            if ('(' != input.charAt(input.length() - 1)) {
                // Appends one ')' for each '(' without a match, so "(-3" gets ")" before the
                // operator. When ')' outnumbers '(', the difference is negative and the loop adds
                // nothing.
                int opened = countOccurrences(String.valueOf(input), "(");
                int closed = countOccurrences(String.valueOf(input), ")");
                int unclosed = opened - closed;
                for (int i = 0; i < unclosed; i++) {
                    input.append(")");
                }
            }

            input.append(newOperator);
            fullInput = input;
            inputField.setText(fullInput);
            historyAdapter.setExpression(fullInput.toString(), null);
            historyView.scrollToPosition(historyAdapter.getItemCount() - 1);

            setButtonLabel(btnClear, "C");
        }
    }

    /**
     * Returns true when the text after the last +, -, × or ÷ has 15 or more characters, as in the
     * 15-digit operand of "12+123456789012345". appendInput and the sign key then refuse to change
     * that operand. As a side effect, it overwrites lastOperand. Empty input returns false.
     */
    public boolean isInputTooLong() {

        int a = input.lastIndexOf("+");
        if (a <= -1) {
            a = -1;
        }
        int b = input.lastIndexOf("-") > a ? input.lastIndexOf("-") : a;
        int c = input.lastIndexOf("×") > b ? input.lastIndexOf("×") : b;
        int d = input.lastIndexOf("÷") > c ? input.lastIndexOf("÷") : c;

        if (input.length() != 0) {
            lastOperand = input.substring(d + 1, input.length());

            if (lastOperand.length() >= 15) {

                return true;
            } else {

                return false;
            }
        }

        return false;
    }

    /**
     * Shrinks resultField in steps by the length of input, which holds the result after '='. Over
     * 15 characters it uses 50% of textHeight, over 10 it uses 70%, over 8 it uses 90%, and
     * otherwise the full base size.
     */
    private void adjustResultTextSize() {

        if (input.length() > 15) {

            resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.5F);

        } else if (input.length() > 10) {
            resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.7F);

        } else if (input.length() > 8) {
            resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.9F);

        } else {
            resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        }

    }

    public void adjustInputTextSize() {

        adjustTextSize(inputField, inputField.getText().toString());
    }

    /**
     * Applies the same stepped scaling to any TextView, starting from textSize, with thresholds of
     * 16, 12 and 9 characters. For example, a 13-character text gets 70%. The adapter also calls
     * this for its live row.
     */
    public void adjustTextSize(TextView view, String text) {
        if (text.length() > 16) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.5F);
        } else if (text.length() > 12) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.7F);
        } else if (text.length() > 9) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9F);

        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Appends a digit or a copied history value, then refreshes inputField and the live row. After
     * '=' (quitFlag set), the old result moves to inputCache and input starts empty. inputCache
     * then goes to setExpression as the second text, so the previous result stays visible; on
     * other calls it is null and the second text is kept.
     */
    private void appendInput(CharSequence newInput) {

        String inputCache = null;
        // a digit typed after "=" starts a new expression
        if (quitFlag) {
            inputCache = input.toString();
            input = new StringBuilder();
            quitFlag = false;
        }

        if (input.length() != 0) {
            if ("%".equals(input.charAt(input.length() - 1))) {
                return;
            }
        }

        {
            // Nothing is appended while the current operand already has 15 or more characters.
            if (isInputTooLong()) {
                return;
            }

            if (input.length() != 0) {
                if (")".equals(input.charAt(input.length() - 1))) {
                    input.append("×");
                }
            }

            expectingOperand = true;

            input.append(newInput);
            fullInput = input;

            inputField.setText(fullInput);
            inputField.setSelection(inputField.getText().length());
            historyAdapter.setExpression(fullInput.toString(), inputCache);

            historyView.scrollToPosition(historyAdapter.getItemCount() - 1);

            setButtonLabel(btnClear, "C");
        }
    }

    /**
     * Maps the key symbols × and ÷ to EvalEx's * and /, then evaluates with a precision of 32
     * digits. The BigDecimal result is returned through toPlainString, so it is never written in
     * exponent form. Parse and arithmetic errors are thrown to the caller, which turns them into
     * "ERROR".
     */
    public String evaluate(StringBuilder expr) {

        String formula = expr.toString().replaceAll("×", "*").replaceAll("÷", "/");

        Expression expression = new Expression(formula);
        expression.setPrecision(32);

        return expression.eval().toPlainString();
    }

    /**
     * Counts matches by searching again from one position past each hit. indexOf returns -1 when
     * no match is left, which makes lastIndex 0 and ends the loop. For example, "(-(" with "("
     * finds indexes 0 and 2 and returns 2.
     */
    public int countOccurrences(String str, String findStr) {
        int lastIndex = 0;
        int count = 0;

        while ((lastIndex = str.indexOf(findStr, lastIndex) + 1) > 0) {
            count++;
        }

        return count;
    }

    /**
     * The back key never finishes the activity directly. It shows the exit dialog, and only that
     * dialog's yes button calls finish().
     */
    @Override
    public void onBackPressed() {
        AnalyticsAgent.showFullScreen("full_exit");
        showExitDialog();
    }

    /**
     * The no button and the close button both just dismiss the dialog and leave the activity open.
     */
    @SuppressLint("NewApi")
    private void showExitDialog() {

        final View view = View.inflate(this, R.layout.dialog_exit, null);
        DisplayScaler.adaptView(view);
        final AlertDialog dialog = DialogHelper.showDialog(this, view);

        TextView yesView = (TextView) view.findViewById(R.id.yes);
        TextView noView = (TextView) view.findViewById(R.id.no);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * When the "digital_comma" remote switch is on, groups the text in threes from the right with
     * commas. "123456" becomes "123,456", and "-123" stays "-123": a comma only goes between two
     * digits. Digits after a '.' are not grouped.
     */
    String formatWithCommas(String number) {

        String formatString = "";
        int commaNumber = 0;

        if (digitComma) {

            // Walks from the last character to the left, prepending each character and counting.
            // After every third character, a comma is prepended if the next character to the left
            // is a digit. Reaching '.' replaces everything built so far with the input text from
            // the '.' onward, which drops any commas added in the fraction. For example,
            // "1234.5678" becomes "1,234.5678".
            for (int i = number.length() - 1; i >= 0; i--) {
                commaNumber++;
                formatString = number.substring(i, i + 1) + formatString;
                if (number.substring(i, i + 1).equals(".")) {
                    formatString = number.substring(i);
                    commaNumber = 0;
                }
                if (commaNumber == 3) {
                    if (i != 0 && Character.isDigit(number.charAt(i - 1))) {
                        formatString = "," + formatString;
                    }
                    commaNumber = 0;
                }
            }
        } else {

            formatString = number;
        }
        return formatString;

    }

    /**
     * Tapping a history row appends that row's result to the expression, but only when the current
     * text ends with +, -, × or ÷. For example, with "7×" showing, tapping "2+3=5" gives "7×5".
     * The commas added by formatWithCommas are removed so the value can be evaluated.
     */
    private void reuseHistory(String historyText) {
        String str = inputField.getText().toString();
        if (str.substring(str.length() - 1).equals("+")
                || str.substring(str.length() - 1).equals("-")
                || str.substring(str.length() - 1).equals("×")
                || str.substring(str.length() - 1).equals("÷")) {

            String value = historyText.substring(historyText.indexOf("=") + 1).replace(",", "");
            appendInput(value);
        }
    }

    /**
     * Shows one row for each history entry, followed by a single live row for the current
     * expression. getItemCount is therefore always historyData.size() + 1, and the last position
     * uses view type 1. Inside this class, input and fullInput are the String texts of the live
     * row, not the activity's builders.
     */
    public class CalculatorAdapter extends RecyclerView.Adapter {

        private List<String> historyData;
        private String input;
        private String fullInput;

        CalculatorAdapter(List<String> historyData) {
            this.historyData = historyData;
            this.input = "";
            this.fullInput = "";
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ItemViewHolder viewHolder;
            // Type 0 rows use recycleview_item, which holds a history TextView. Type 1 uses
            // rootview, which holds the input and result views.
            if (viewType == 0) {

                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.recycleview_item, parent, false);
                DisplayScaler.adaptView(view);
                viewHolder = new ItemViewHolder(view, 0);
            } else {

                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.rootview, parent, false);
                DisplayScaler.adaptView(view);
                viewHolder = new ItemViewHolder(view, 1);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            bindItem((ItemViewHolder) holder, position);
        }

        public void bindItem(@NonNull ItemViewHolder holder, final int position) {
            // When the history is empty, the only position is 0, and it is the live row, so this
            // holder always has its input and fullInput views.
            if (historyData.size() == 0) {
                holder.input.setText(input);
                holder.fullInput.setText(fullInput);
            }
            if (position < historyData.size()) {
                holder.history.setText(historyData.get(position));
                // The listener reads historyData at click time using the bound position. It
                // returns at once unless the copy_history switch is on.
                holder.history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!copyHistory) {
                            return;
                        }

                        reuseHistory(historyData.get(position));
                    }
                });

            } else if (position == historyData.size()) {
                holder.input.setText(input);

                holder.fullInput.setText(fullInput);

                // Scales the live row's main text by its length, in the same way as inputField.
                adjustTextSize(holder.input, input);
            }
        }

        @Override
        public int getItemCount() {
            return historyData.size() + 1;
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setHistory(ArrayList<String> history) {
            this.historyData = history;
            notifyDataSetChanged();
        }

        /**
         * A null argument leaves that text unchanged, so callers pass null to update only one of
         * the two. Every call redraws the whole list.
         */
        public void setExpression(String input, String fullInput) {
            if (input != null) {
                this.input = input;
            }
            if (fullInput != null) {
                this.fullInput = fullInput;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView history;
            EditText input;
            TextView fullInput;

            /**
             * Only the views for the given type are looked up, and the others stay null. So
             * history may be used only on type 0 holders, and input and fullInput only on type 1
             * holders.
             */
            ItemViewHolder(View itemView, int type) {
                super(itemView);
                if (type == 0) {
                    history = (TextView) itemView.findViewById(R.id.history);
                } else if (type == 1) {
                    input = (EditText) itemView.findViewById(R.id.input);
                    fullInput = (TextView) itemView.findViewById(R.id.result);
                }
            }
        }
    }

    /**
     * Each lifecycle callback calls the superclass first and then forwards to AnalyticsAgent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        if (paused) {
            paused = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsAgent.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsAgent.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsAgent.onDestroy();
    }
}
