/*
 * Draws one row per stop of a bus line, in direction isUpDown, for BusWaitResultActivity. Each row
 * shows a stop label, the stop name, a connector image and markers for buses whose last stop is
 * that row. The activity pushes live data in through setBusStateList, setRaoxingList and
 * clearRaoxingList, and each of these redraws the list. Tapping a stop name passes its 1-based
 * number to the activity and asks it for bus states. The chosen row then shows three buttons that
 * store a boarding alert, an alighting alert or a watched wait, each with its own count cap and
 * duplicate check. Stops inside a RaoXing range open a dialog instead of being selected.
 */
package com.belmedor.baotouxing.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.BusWaitResultActivity;
import com.belmedor.baotouxing.info.AlarmGetoffInfo;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.info.BusState;
import com.belmedor.baotouxing.info.BusWaitInfo;
import com.belmedor.baotouxing.info.LineStationInfo;
import com.belmedor.baotouxing.info.RaoXing;
import com.belmedor.baotouxing.service.AlarmGetoffService;
import com.belmedor.baotouxing.service.AlarmGetonService;
import com.belmedor.baotouxing.util.Constants;
import com.belmedor.baotouxing.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

@SuppressLint("NewApi")
public class BusWaitResultAdapter extends BaseAdapter {

    /**
     * Stops in display order. Index 0 is labelled as the start and the last index as the end, and
     * the last entry's name is stored as the terminus in alerts and waits.
     */
    private List<LineStationInfo> list;

    private LayoutInflater inflater;
    /**
     * 1-based number of the highlighted stop, compared with position + 1 in getView. The stop-name
     * click handler rewrites it.
     */
    private Integer selectPosition;

    private BusWaitResultActivity context;

    /**
     * Bus positions from the activity. setBusStateList may replace this with null, so getView
     * checks for null before looping.
     */
    private List<BusState> busStateList = new ArrayList<BusState>();

    /**
     * Only ever cleared and refilled, never replaced, so it is never null.
     */
    private List<RaoXing> raoxingzhandianList = new ArrayList<>();  //包头绕行

    private String lineName = "";

    /**
     * Direction flag, copied into every boarding alert and watched wait.
     */
    private int isUpDown;

    public BusWaitResultAdapter(String strLineName, int isUpDown, List<LineStationInfo> list, Integer selectPosition,
                                BusWaitResultActivity context) {
        this.lineName = strLineName;
        this.isUpDown = isUpDown;
        this.context = context;
        this.selectPosition = selectPosition;
        // setList turns a null list into an empty one, so getCount and getView never see null.
        setList(list);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setList(List<LineStationInfo> list) {
        if (list != null)
            this.list = list;
        else
            this.list = new ArrayList<LineStationInfo>();
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_buswaitresult, null);
            holder = new ViewHolder();
            holder.stationName = (TextView) convertView
                    .findViewById(R.id.station_name);
            holder.stationNo = (TextView) convertView
                    .findViewById(R.id.station_no);
            holder.shixian = (ImageView) convertView.findViewById(R.id.shixian);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linnerlayout);
            holder.linner_onstation = (LinearLayout) convertView.findViewById(R.id.linner_onstation);
            holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.btn_alarmon = (Button) convertView.findViewById(R.id.btn_alarmon);
            holder.btn_alarmoff = (Button) convertView.findViewById(R.id.btn_alarmoff);
            holder.btn_buswaitadd = (Button) convertView.findViewById(R.id.btn_buswaitadd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The connector is hidden only on the last row; with 12 stops, only position 11 hides it.
        holder.shixian.setVisibility(list.size() == position + 1 ? View.INVISIBLE : View.VISIBLE);
        holder.stationName.setText(list.get(position).getStationName());

        // Position 0 gets the start label, the last position the end label, and every other row
        // its 1-based number (position 4 shows 5). A one-stop list shows the start label because
        // the first test wins.
        if (position == 0)
            holder.stationNo.setText("始");
        else if (position == list.size() - 1)
            holder.stationNo.setText("末");
        else
            holder.stationNo.setText((position + 1) + "");

        // Colour, size and listener are reset on every call because a recycled row may still carry
        // highlight or detour styling from another position.
        holder.stationName.setTextColor(context.getResources().getColor(R.color.black));
        holder.stationName.setTextSize(16);
        // Default tap: the activity and this adapter both record the 1-based stop, the list
        // redraws with the new highlight, then the activity fetches bus states.
        holder.stationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.setStationNum(position + 1);
                selectPosition = position + 1;
                notifyDataSetChanged();
                context.getBusState();
            }
        });


        // Ranges are inclusive and use 1-based stop numbers, so a range from 3 to 5 covers
        // positions 2 to 4. Each match rebuilds the text from the plain name, so the suffix is
        // never doubled. The last matching range supplies the dialog message.
        for (final RaoXing raoXing : raoxingzhandianList) {
            if (position + 1 >= raoXing.getStart_label_no() && position + 1 <= raoXing.getEnd_label_no()) {
                holder.stationName.setText(list.get(position).getStationName() + " (绕)");
                holder.stationName.setTextColor(context.getResources().getColor(R.color.dark_gray));
                holder.stationName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(BusWaitResultAdapter.this.context).setTitle("提示").setMessage(raoXing.getOff_line_string())
                                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }
        }

        // This runs after the detour styling, so a selected detour row still gets the highlight
        // colour and size but keeps the dialog listener.
        if (selectPosition == position + 1) {
            holder.stationName.setTextColor(context.getResources().getColor(R.color.background_topbar));
            holder.stationName.setTextSize(20);
            holder.btn_layout.setVisibility(View.VISIBLE);
            // Captured as final so the three button listeners below share this row's stop.
            final LineStationInfo lineStationInfo = list.get(position);
            //上车提醒
            holder.btn_alarmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
                    alarmInfo.setStationId(lineStationInfo.getStationId());
                    alarmInfo.setStationName(lineStationInfo.getStationName());
                    alarmInfo.setLineName(lineName);
                    // Boarding alerts are created with a count of 1, an all-day window from 00:00
                    // to 23:59, and the switch on.
                    alarmInfo.setStationCount(1);
                    alarmInfo.setIsUpDown(isUpDown);
                    alarmInfo.setStationNum(position + 1);
                    alarmInfo.setOrientationInfo(list.get(list.size() - 1).getStationName());
                    alarmInfo.setStartTime("00:00");
                    alarmInfo.setEndTime("23:59");
                    alarmInfo.setAlarmSwitch(true);

                    //保存，判断总数不超过5个
                    List<AlarmGetonInfo> alarmInfos = FinalDb.create(context)
                            .findAll(AlarmGetonInfo.class);
                    // The stored count is checked before the duplicate test. With exactly 5
                    // stored, even a duplicate gets the cap message.
                    if (alarmInfos.size() == 5) {
                        Toast.makeText(context, "上车提醒不能超过5个", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // Duplicate means same station id and the same line name once every 路 is
                    // removed.
                    if (isSaved(alarmInfo)) {
                        //已添加
                        Toast.makeText(context, "此站点已添加", Toast.LENGTH_LONG).show();
                    } else {
                        // Storing is left to AlarmGetonService's manager rather than done here.
                        AlarmGetonService.getAlarmManager(BusWaitResultAdapter.this.context).addNewAlarm(alarmInfo);
                        Toast.makeText(BusWaitResultAdapter.this.context, "添加上车提醒成功", Toast.LENGTH_LONG).show();
                    }
                }
            });
            //下车提醒
            holder.btn_alarmoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmGetoffInfo alarmInfo = new AlarmGetoffInfo();
                    alarmInfo.setStationId(lineStationInfo.getStationId());
                    alarmInfo.setStationName(lineStationInfo.getStationName());
                    alarmInfo.setLat(lineStationInfo.getLat());
                    alarmInfo.setLng(lineStationInfo.getLng());
                    // Alighting alerts store the 500 distance and the switch flag as strings.
                    alarmInfo.setDistance("500");
                    alarmInfo.setAlarmSwitch("true");
                    //保存，判断总数不超过5个
                    List<AlarmGetoffInfo> alarmInfos = FinalDb.create(BusWaitResultAdapter.this.context)
                            .findAll(AlarmGetoffInfo.class);
                    if (alarmInfos.size() == 5) {
                        Toast.makeText(BusWaitResultAdapter.this.context, "下车提醒不能超过5个", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // The duplicate test uses the station name alone, so the same stop name on any
                    // line counts as already added.
                    if (isSaved(alarmInfo.getStationName())) {
                        //已添加
                        Toast.makeText(BusWaitResultAdapter.this.context, "此站点已添加", Toast.LENGTH_LONG).show();
                    } else {
                        // The alert is saved first, then AlarmGetoffService is started.
                        FinalDb.create(BusWaitResultAdapter.this.context).save(alarmInfo);
                        BusWaitResultAdapter.this.context.startService(new Intent(BusWaitResultAdapter.this.context,
                                AlarmGetoffService.class));
                        Toast.makeText(BusWaitResultAdapter.this.context, "添加下车提醒成功", Toast.LENGTH_LONG).show();
                    }
                }
            });

            //添加候车
            holder.btn_buswaitadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BusWaitInfo busWaitInfo = new BusWaitInfo();
                    busWaitInfo.setIsUpDown(isUpDown);
                    busWaitInfo.setLinename(lineName);
                    busWaitInfo.setStationName(lineStationInfo.getStationName());
                    busWaitInfo.setStationNum(position + 1);
                    // A wait is identified by line, stop and terminus, so the same stop in each
                    // direction is a separate wait when the termini differ.
                    busWaitInfo.setEndStationName(list.get(list.size() - 1).getStationName());

                    // The limit counts every stored wait; isSaved below finds the duplicate.
                    List<BusWaitInfo> busWaitInfos = FinalDb.create(BusWaitResultAdapter.this.context)
                            .findAll(BusWaitInfo.class);

                    // Waits are capped at 10 stored entries in total, across all lines.
                    if (busWaitInfos.size() == 10) {
                        Toast.makeText(BusWaitResultAdapter.this.context, "候车不能超过10个", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (isSaved(busWaitInfo)) {
                        Toast.makeText(BusWaitResultAdapter.this.context, "已添加", Toast.LENGTH_SHORT).show();
                    } else {
                        FinalDb.create(BusWaitResultAdapter.this.context).save(busWaitInfo);
                        Toast.makeText(BusWaitResultAdapter.this.context, "添加关注成功", Toast.LENGTH_SHORT).show();

                        // Only after a successful save, listeners on Constants.updateBroadcast are
                        // told that busWaitFragment should refresh.
                        Intent intent = new Intent(Constants.updateBroadcast);
                        intent.putExtra("fragmenttag", "busWaitFragment");
                        BusWaitResultAdapter.this.context.sendBroadcast(intent);
                    }
                }
            });

        } else {
            holder.btn_layout.setVisibility(View.GONE);
        }

        // Both marker containers are emptied first, because recycled rows still hold bus views
        // from their previous position.
        holder.linner_onstation.removeAllViews();
        holder.linearLayout.removeAllViews();
        if (busStateList != null && busStateList.size() > 0) {
            for (BusState busState : busStateList) {
                // getLastStation is 1-based, so a bus whose last station is 3 is drawn on position
                // 2.
                if (busState.getLastStation() - 1 == position) {
                    View busview = null;
                    // An away value of 2 always gets the detour icon. Otherwise isStation 0 gets
                    // the arriving icon and any other value the moving icon with a label.
                    if (busState.getAway() == 2) {
                        busview = ViewUtil.getView("", context, R.drawable.bus_raoxing);
                    } else {
                        if (busState.getIsStation() == 0) {
                            busview = ViewUtil.getView("", context, R.drawable.bus_jinzhan);
                        } else {
                            busview = ViewUtil.getView("行", context, R.drawable.bus_shushi);
                        }
                    }
                    // Placement depends only on isStation: 0 goes into the at-station container
                    // and anything else into the between-stops container.
                    if (busState.getIsStation() == 0) {
                        holder.linner_onstation.addView(busview);
                    } else {
                        holder.linearLayout.addView(busview);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * The caller's list is kept by reference and may be null.
     */
    public void setBusStateList(List<BusState> busStateList) {
        this.busStateList = busStateList;
        notifyDataSetChanged();
    }

    /**
     * Elements are copied into the adapter's own list, so later changes to the caller's list do
     * not show until the next call. A null argument makes the loop throw.
     */
    public void setRaoxingList(List<RaoXing> raoxingzhandianList) {
        this.raoxingzhandianList.clear();
        for (RaoXing raoXing : raoxingzhandianList) {
            this.raoxingzhandianList.add(raoXing);
        }

        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView stationName;
        TextView stationNo;
        ImageView shixian;
        LinearLayout linearLayout;
        LinearLayout linner_onstation;
        LinearLayout btn_layout;
        Button btn_alarmon;
        Button btn_alarmoff;
        Button btn_buswaitadd;
    }

    /**
     * Looks up the stored boarding alert by station id. It matches only when the two line names
     * are equal after removing every 路, so 5路 and 5 match.
     */
    private boolean isSaved(AlarmGetonInfo alarmInfo) {
        AlarmGetonInfo savedAlarm = FinalDb.create(context).findById(alarmInfo.getStationId(), AlarmGetonInfo.class);
        if (savedAlarm != null && savedAlarm.getLineName().replace("路", "").equals(alarmInfo.getLineName().replace("路", "")))
            return true;
        return false;
    }

    /**
     * True when any stored alighting alert has this exact station name.
     */
    private boolean isSaved(String stationName) {

        List<AlarmGetoffInfo> alarmInfos = FinalDb.create(context)
                .findAllByWhere(AlarmGetoffInfo.class,
                        "stationName= '" + escapeSql(stationName) + "'");
        if (alarmInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the stored line name, stop name and terminus all match exactly.
     */
    private boolean isSaved(BusWaitInfo busWaitInfo) {
        List<BusWaitInfo> list = FinalDb.create(context)
                .findAllByWhere(BusWaitInfo.class, "linename ='" + escapeSql(busWaitInfo.getLinename()) + "' and stationName='"
                        + escapeSql(busWaitInfo.getStationName()) + "' and endStationName='"
                        + escapeSql(busWaitInfo.getEndStationName()) + "'");
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value comes back as null, which the callers' string concatenation turns into the
        // text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Removes all detour ranges, so every stop name becomes selectable again after the redraw.
     */
    public void clearRaoxingList() {
        raoxingzhandianList.clear();
        notifyDataSetChanged();
    }

}
