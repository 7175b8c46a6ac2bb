/*
 * Builds boarding alarms for a bus line the user picks. Typing into the line field fetches
 * matching line names as suggestions. Choosing a suggestion, pressing refresh or arriving with a
 * "searchvalue" extra fetches that line's stations. Each station of the first direction in the
 * reply goes into alarmInfosUp, and each station of a second direction, if one comes back, goes
 * into alarmInfosDown; the radio group switches the list between the two. These lists and
 * downListDate are shared between the network callbacks and the listeners, and each successful
 * reply clears and refills them in place rather than replacing them.
 */
package com.belmedor.baotouxing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.adapter.AlarmGetonInsertAdapter;
import com.belmedor.baotouxing.adapter.MyArrayAdapter;
import com.belmedor.baotouxing.base.BaseActivity;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.info.LineInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.util.HttpUtils;
import com.belmedor.baotouxing.util.RecordUtil;
import com.belmedor.baotouxing.util.ServerURL;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmGetonInsertActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview_result;
    Button btnBack, btnRefresh;
    AutoCompleteTextView autoCompleteTextView;
    private RadioGroup radiogroup;
    private RadioButton radio_up;
    private RadioButton radio_down;
    private MyArrayAdapter<String> myArrayAdapter;
    /**
     * Suggestion names from the last line-name reply. queryLikeLine also checks it to skip a
     * request when the typed text is already one of these names, as happens right after a
     * suggestion is picked.
     */
    private List<String> downListDate = new ArrayList<String>();
    ProgressDialog progressDialog;
    /**
     * Alarm candidates built from the first direction in the station reply. The second direction's
     * stations go into alarmInfosDown, which stays empty when only one direction is returned.
     */
    ArrayList<AlarmGetonInfo> alarmInfosUp = new ArrayList<AlarmGetonInfo>();
    ArrayList<AlarmGetonInfo> alarmInfosDown = new ArrayList<AlarmGetonInfo>();
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_insert);
        // Views must be looked up before init, because init attaches listeners to them.
        getViews();
        init();
    }

    private void init() {
        TextView textView = ((TextView) findViewById(R.id.tv_title));
        textView.setText("添加上车闹铃");
        progressDialog = new ProgressDialog(this);

        btnBack.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        // Each switch builds a new adapter over the chosen list, so the list shows that
        // direction's stations as they are at that moment.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_up:
                        listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmInfosUp, AlarmGetonInsertActivity.this));
                        break;
                    case R.id.radio_down:
                        listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmInfosDown, AlarmGetonInsertActivity.this));
                        break;
                }
            }
        });

        RecordUtil.bindEditText(context, autoCompleteTextView);
        autoCompleteTextView.setHint("输入线路信息");
        // The watcher is an instance field, set up before onCreate runs, so it is not null here.
        // It is added before the setText below, so a non-empty extra also triggers a suggestion
        // request for the same text.
        autoCompleteTextView.addTextChangedListener(textWatcher);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // myArrayAdapter is the adapter set by the latest suggestion reply, so the
                // position indexes the names currently in the drop-down.
                queryStationByLine(myArrayAdapter.getItem(position));
            }
        });

        try {
            String searchvalue = getIntent().getStringExtra("searchvalue");

            // Stations are only fetched for a non-empty extra. A missing extra is null, which
            // setText shows as an empty field and the watcher then ignores as empty.
            if (!TextUtils.isEmpty(searchvalue)) {
                queryStationByLine(searchvalue);
            }

            autoCompleteTextView.setText(searchvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getViews() {
        radio_up = (RadioButton) findViewById(R.id.radio_up);
        radio_down = (RadioButton) findViewById(R.id.radio_down);
        radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (Button) findViewById(R.id.btn_back);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.et_inputLine);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Asks the server for lines whose name matches the typed text and shows them in a drop-down.
     * It returns at once for empty text, or for text equal to a name already suggested, so picking
     * a suggestion does not start another lookup.
     */
    protected void queryLikeLine(String likeStr) {
        if (downListDate.contains(likeStr) || TextUtils.isEmpty(likeStr)) {
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("lineName", likeStr);

        HttpUtils.getSington(context).post(ServerURL.url_getLineLike, params, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object t) {
                String result = t.toString();
                if (result != null && result.length() > 0) {
                    try {
                        // The old names are cleared before parsing. If a JSONException occurs part
                        // way through, only the names read before the bad element remain, and no
                        // new adapter or drop-down is shown.
                        downListDate.clear();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            downListDate.add(jsonObject.getString("line_name"));
                        }

                        // A fresh adapter over the refilled list is set on each reply, and the
                        // drop-down is opened explicitly so the names appear without further
                        // typing.
                        myArrayAdapter = new MyArrayAdapter<String>(AlarmGetonInsertActivity.this, android.R.layout.simple_spinner_dropdown_item, downListDate);
                        autoCompleteTextView.setAdapter(myArrayAdapter);
                        autoCompleteTextView.showDropDown();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                showShortToast("网络链接错误");
            }
        });

    }

    /**
     * Fetches every direction of the given line and turns each station into a default alarm.
     * onStart hides the direction choice and empties the list while the request runs; onSuccess
     * and onFailure both hide the progress bar again.
     */
    protected void queryStationByLine(final String line) {

        AjaxParams params = new AjaxParams();
        params.put("lineName", line.trim());

        HttpUtils.getSington(context).post(ServerURL.url_getLineAll, params, true, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object t) {
                progressBar.setVisibility(View.INVISIBLE);
                String result = t.toString();
                if (result != null && result.length() > 0) {
                    // Both lists are cleared before parsing, so a parse error or an empty reply
                    // leaves them empty. The on-screen list was already emptied in onStart.
                    alarmInfosUp.clear();
                    alarmInfosDown.clear();

                    List<LineInfo> resultInfos;
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<LineInfo>>() {
                        }.getType();
                        resultInfos = gson.fromJson(result, type);
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (resultInfos == null || resultInfos.size() == 0) {
                        Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    List<LineStationInfo> stations;
                    // The first element of the reply is treated as one direction. For example,
                    // with stations A, B, C, station B becomes an alarm numbered 2 (indexOf + 1)
                    // with orientation C, the last station. Every alarm starts enabled for the
                    // whole day, 00:00 to 23:59, with a count of 1.
                    stations = resultInfos.get(0).getStations();
                    for (LineStationInfo lineStationInfo : stations) {
                        AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
                        alarmInfo.setStationId(lineStationInfo.getStationId());
                        alarmInfo.setStationName(lineStationInfo.getStationName());
                        alarmInfo.setLineName(line);
                        alarmInfo.setStationCount(1);
                        alarmInfo.setIsUpDown(resultInfos.get(0).getIsUpDown());
                        alarmInfo.setStationNum(resultInfos.get(0).getStations().indexOf(lineStationInfo) + 1);
                        alarmInfo.setOrientationInfo(stations.get(stations.size() - 1).getStationName());
                        alarmInfo.setStartTime("00:00");
                        alarmInfo.setEndTime("23:59");
                        alarmInfo.setAlarmSwitch(true);

                        alarmInfosUp.add(alarmInfo);
                    }

                    // A single direction hides the up/down choice, and alarmInfosDown stays empty.
                    // With two directions, the radio labels come from the first stations of the
                    // two directions, and the second direction is built the same way into
                    // alarmInfosDown.
                    if (resultInfos.size() == 1) {
                        findViewById(R.id.linegroup).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
                        String up = resultInfos.get(1).getStations().get(0).getStationName();
                        String dowm = resultInfos.get(0).getStations().get(0).getStationName();
                        radio_up.setText(up);
                        radio_down.setText(dowm);

                        stations = resultInfos.get(1).getStations();
                        for (LineStationInfo lineStationInfo : stations) {
                            AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
                            alarmInfo.setStationId(lineStationInfo.getStationId());
                            alarmInfo.setStationName(lineStationInfo.getStationName());
                            alarmInfo.setLineName(line);
                            alarmInfo.setStationCount(1);
                            alarmInfo.setIsUpDown(resultInfos.get(1).getIsUpDown());
                            alarmInfo.setStationNum(resultInfos.get(1).getStations().indexOf(lineStationInfo) + 1);
                            alarmInfo.setOrientationInfo(stations.get(stations.size() - 1).getStationName());
                            alarmInfo.setStartTime("00:00");
                            alarmInfo.setEndTime("23:59");
                            alarmInfo.setAlarmSwitch(true);

                            alarmInfosDown.add(alarmInfo);
                        }
                    }
                    // The first direction is shown, so its button is checked to match.
                    radiogroup.check(R.id.radio_up);
                    // If radio_up was already checked, the check above fires no change event, so
                    // the adapter is also set here. Otherwise the up list ends up set twice.
                    listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmInfosUp, AlarmGetonInsertActivity.this));
                }
            }

            @Override
            public void onStart() {
                findViewById(R.id.linegroup).setVisibility(View.GONE);
                listview_result.setAdapter(null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failure returns the screen to the empty state that onStart set up, and also
                // hides the progress bar.
                showShortToast("网络链接错误");
                progressBar.setVisibility(View.INVISIBLE);
                findViewById(R.id.linegroup).setVisibility(View.GONE);
                listview_result.setAdapter(null);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        autoCompleteTextView.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Refresh refuses an empty field and otherwise re-runs the station query with the
                // field's current text. The text is trimmed only inside the request, not in the
                // stored line name.
                if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
                    showShortToast("输入框不可为空");
                    return;
                }
                queryStationByLine(autoCompleteTextView.getText().toString());

            default:
                break;
        }
    }

    /**
     * Only afterTextChanged acts. Every edit, including setText calls, sends the whole current
     * text to queryLikeLine.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            queryLikeLine(newText);
        }
    };
}
