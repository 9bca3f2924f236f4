/*
 * Lists a month's attendance for users of role id "9", labelled "Student" for the adapter, within
 * AttendanceReportActivity. getStudentList runs on every resume and for every date the host sends
 * to onDateChange. It posts a "MONTH" query with the host's batch and branch filters, and only a
 * successful reply with rows replaces attendanceListModel. Typing in the search box filters that
 * stored list locally and installs a fresh adapter each time, with no server call. Every adapter
 * built here gets sDate, the selected date formatted as text.
 */
package com.telverio.renraria.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.AttendanceReportActivity;
import com.telverio.renraria.app.adapter.UsersAttendanceReportAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.AttendanceListModel;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.app.util.DateUtil.DATE_FORMATS;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentAttendanceReportFragment extends Fragment implements AttendanceReportActivity.OnDateChangeListener {

    private RecyclerView recyclerView;

    /**
     * Rows of the last successful reply that had at least one row; an empty or failed reply does
     * not clear it.
     */
    private List<AttendanceListModel> attendanceListModel = new ArrayList<>();
    /**
     * Shared buffer for search results, cleared at the start of each non-empty query so older
     * matches do not linger.
     */
    private List<AttendanceListModel> attendanceListModelSearch = new ArrayList<>();
    private AttendanceListModel attendanceModel;

    private UsersAttendanceReportAdapter adapter;
    private SearchView searchView;

    private TextView tv_Month, tv_EmptyText;
    private EditText et_SearchView;

    boolean isVisible;

    private Date date, fromDate, toDate;
    private String sDate;

    public StudentAttendanceReportFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_attendance_report, container, false);
        setUserVisibleHint(false);

        et_SearchView = view.findViewById(R.id.et_SearchView);
        tv_Month = view.findViewById(R.id.tv_Month);
        tv_EmptyText = view.findViewById(R.id.tv_EmptyText);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        et_SearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matches the typed text anywhere in the full name, ignoring case: typing "li"
                // matches names containing "LI", "Li" or "li" at any position. With an empty box
                // the else branch restores the full fetched list.
                if (s.length() > 0) {

                    attendanceListModelSearch.clear();
                    for(int i=0; i<attendanceListModel.size(); i++){
                        if (attendanceListModel.get(i).getFullname().toLowerCase().contains(s.toString().toLowerCase())){
                            attendanceListModelSearch.add(attendanceListModel.get(i));
                        }
                    }

                    adapter = new UsersAttendanceReportAdapter((AttendanceReportActivity) getActivity(), attendanceListModelSearch, "Student", sDate);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {

                    adapter = new UsersAttendanceReportAdapter((AttendanceReportActivity) getActivity(), attendanceListModel, "Student", sDate);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registers for date changes only while the host's MONTH_FLAG reads "Stud"; under any
        // other flag this page does not call setOnDateChangeListener.
        if(AttendanceReportActivity.MONTH_FLAG.equals("Stud")){
            ((AttendanceReportActivity)getActivity()).setOnDateChangeListener(this);
        }

        // Each resume reloads with ScheduleFragment.DATE, so a date given earlier to onDateChange
        // is not reused here.
        date = ScheduleFragment.DATE;

        sDate = DateUtil.dateToStr(date, DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);

        getStudentList(date);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Turning visible after the page is already resumed calls onResume again, so the list is
        // fetched once more. Before that point the normal onResume handles it.
        if (isVisibleToUser) {
            if (isResumed()){
                onResume();
            }
        }
    }

    /**
     * The host must be an AttendanceReportActivity because the filter lists are read through a
     * cast of getActivity(). Results arrive on the callback, and since the dialog can be
     * cancelled, the user may dismiss it while the request still runs.
     */
    public void getStudentList(final Date date) {

        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        attendanceModel = new AttendanceListModel();
        // Role id "9" selects the users reported on; the professor page sends "8".
        attendanceModel.setRoleid("9");

        RequestBase apiBasicReq = CommonUtil.getApiBasicReq();
        apiBasicReq.setAttendance(attendanceModel);
        apiBasicReq.setDate(date);
        apiBasicReq.setQuery("MONTH");
        apiBasicReq.setFromDate(fromDate);
        apiBasicReq.setToDate(toDate);
        apiBasicReq.setUfgList(((AttendanceReportActivity) getActivity()).filterBatchList);
        apiBasicReq.setBranchList(((AttendanceReportActivity) getActivity()).filterBranchList);
        Log.d("StudMonthReportReq", JsonUtil.objectToJson(apiBasicReq));

        // Sent with Constant.getAuth() and the selected user's login id. enqueue runs the request
        // off the calling thread and reports back through the callback.
        Call<RequestBase> apiCall = RestApi.instituteApi.attendanceReport(Constant.getAuth(), Constant.selUserPojo.getLoginId(), apiBasicReq);
        apiCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // The screen was left before the answer came: only its dialog is closed.
                if (getActivity() == null) {
                    progDia.dismiss();
                    return;
                }
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // With zero rows the empty text replaces the recycler, yet attendanceListModel
                    // keeps its older rows, and the adapter below is then built from them.
                    if (response.body().getAttendanceList().size()>0){

                        tv_EmptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        attendanceListModel = response.body().getAttendanceList();

                    }else {

                        recyclerView.setVisibility(View.GONE);
                        tv_EmptyText.setVisibility(View.VISIBLE);

                    }

                } else {
                    // Shown for a null body or a false status; the adapter is rebuilt anyway from
                    // the list already held.
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }

                adapter = new UsersAttendanceReportAdapter((AttendanceReportActivity) getActivity(), attendanceListModel, "Student", sDate);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                if (getActivity() == null) {
                    progDia.dismiss();
                    return;
                }
                // On a transport failure only a log line is written; the list and the views are
                // left untouched.
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }


    @Override
    public void onDateChange(Date date) {
        // The new date goes into this page's sDate and the adapter's static sDate before the
        // refetch; the field date keeps its old value.
        sDate = DateUtil.dateToStr(date, DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);
        UsersAttendanceReportAdapter.sDate = DateUtil.dateToStr(date, DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);

        getStudentList(date);
    }

}
