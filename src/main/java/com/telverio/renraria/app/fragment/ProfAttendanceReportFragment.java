/*
 * Lists a month's attendance for users of role id "8", shown to the adapter as "Professor", inside
 * AttendanceReportActivity. On each resume, and whenever the host passes a new date to
 * onDateChange, getProfessorList posts a "MONTH" query carrying the host's batch and branch
 * filters. A successful reply with rows replaces attendanceListModel. The search box never calls
 * the server: it filters the last fetched list and puts in a new adapter on every keystroke.
 * sDate, the selected date as text, goes to every adapter built here.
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

public class ProfAttendanceReportFragment  extends Fragment implements AttendanceReportActivity.OnDateChangeListener {

    private RecyclerView recyclerView;

    /**
     * Last rows from the server. Only a successful reply with at least one row replaces it, so an
     * empty or failed reply keeps the earlier rows.
     */
    private List<AttendanceListModel> attendanceListModel = new ArrayList<>();
    /**
     * Reused buffer for search hits, cleared before every non-empty query so it holds only the
     * current matches.
     */
    private List<AttendanceListModel> attendanceListModelSearch = new ArrayList<>();
    private AttendanceListModel attendanceModel;

    private UsersAttendanceReportAdapter adapter;
    private SearchView searchView;

    private TextView tv_Month, tv_EmptyText;
    private EditText et_SearchView;

    private Date date, fromDate, toDate;
    private String sDate;

    public ProfAttendanceReportFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prof_attendance_report, container, false);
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
                // Case-insensitive substring match on the full name over the last fetched list;
                // for example the text "ar" matches any full name with "AR", "Ar" or "ar" anywhere
                // in it. An empty box takes the else branch and shows the whole fetched list
                // again.
                if (s.length() > 0) {

                    attendanceListModelSearch.clear();
                    for(int i=0; i<attendanceListModel.size(); i++){
                        if (attendanceListModel.get(i).getFullname().toLowerCase().contains(s.toString().toLowerCase())){
                            attendanceListModelSearch.add(attendanceListModel.get(i));
                        }
                    }

                    adapter = new UsersAttendanceReportAdapter((AttendanceReportActivity) getActivity(), attendanceListModelSearch, "Professor", sDate);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {

                    adapter = new UsersAttendanceReportAdapter((AttendanceReportActivity) getActivity(), attendanceListModel, "Professor", sDate);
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

        // The host is given this page as its date listener only while its MONTH_FLAG is "Prof";
        // under any other flag setOnDateChangeListener is not called here.
        if(AttendanceReportActivity.MONTH_FLAG.equals("Prof")){
            ((AttendanceReportActivity)getActivity()).setOnDateChangeListener(this);
        }

        // The report date comes from ScheduleFragment.DATE on each resume, not from the date last
        // passed to onDateChange.
        date = ScheduleFragment.DATE;

        sDate = DateUtil.dateToStr(date, DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);

        getProfessorList(date);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible while already resumed reruns onResume, which registers the listener
        // again and refetches. If the page is not yet resumed, the regular onResume does the same
        // later.
        if (isVisibleToUser) {
            if (isResumed()){
                onResume();
            }
        }
    }

    /**
     * The host must be an AttendanceReportActivity, since this casts getActivity() to read the
     * filter lists. The reply comes back on the callback, and the dialog is cancelable, so the
     * user may close it while the call still runs.
     */
    public void getProfessorList(final Date date) {

        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        attendanceModel = new AttendanceListModel();
        // Role id "8" picks the users reported on; the student page sends "9".
        attendanceModel.setRoleid("8");

        RequestBase apiBasicReq = CommonUtil.getApiBasicReq();
        apiBasicReq.setAttendance(attendanceModel);
        apiBasicReq.setDate(date);
        apiBasicReq.setQuery("MONTH");
        apiBasicReq.setFromDate(fromDate);
        apiBasicReq.setToDate(toDate);
        apiBasicReq.setUfgList(((AttendanceReportActivity) getActivity()).filterBatchList);
        apiBasicReq.setBranchList(((AttendanceReportActivity) getActivity()).filterBranchList);
        Log.d("ProfMonthReportReq", JsonUtil.objectToJson(apiBasicReq));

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
                    // An empty list hides the recycler and shows the empty text but leaves
                    // attendanceListModel as it was, so the adapter below gets the older rows.
                    if (response.body().getAttendanceList().size()>0){

                        tv_EmptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        attendanceListModel = response.body().getAttendanceList();

                    }else {

                        recyclerView.setVisibility(View.GONE);
                        tv_EmptyText.setVisibility(View.VISIBLE);

                    }

                } else {
                    // Reached for a missing body or a false status; the adapter is still rebuilt
                    // from the earlier list.
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }

                adapter = new UsersAttendanceReportAdapter((AttendanceReportActivity) getActivity(), attendanceListModel, "Professor", sDate);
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
                // A transport failure is only logged; the list, the adapter and the visibility of
                // the views stay as they were.
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    @Override
    public void onDateChange(Date date) {
        // Updates this page's sDate and the adapter's static sDate, then fetches for the new date;
        // the field date is left unchanged.
        sDate = DateUtil.dateToStr(date, DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);
        UsersAttendanceReportAdapter.sDate = DateUtil.dateToStr(date, DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);
        getProfessorList(date);
    }
}
