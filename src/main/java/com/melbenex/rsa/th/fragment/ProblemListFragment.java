/*
 * Lists problems and starts the map flow for the one the user taps. The list is parsed from a
 * locally saved JSON copy, or from a JSON asset bundled with the app if that fails. A tap stores
 * the chosen problem on the shared ObjHolder.creatFileRequest and opens ProblemMapActivity2 for a
 * result. A stored integer, read and written through SharedPreferencesUtil, links the steps. A
 * value of 1 after the map returns means push ProblemSummaryFragment and store 2. A value of 2 on
 * resume means reopen the map and reset the value to 0.
 */
package com.melbenex.rsa.th.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ProblemMapActivity2;
import com.melbenex.rsa.th.adapter.ProblemAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.ProblemListVO;
import com.melbenex.rsa.th.vo.ProblemVO;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;

public class ProblemListFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]" + ProblemListFragment.class.getSimpleName();

	ListView lvProblem;
	List<ProblemVO> problemVoList;
	ProblemAdapter problemListAdapter;

	private MotionEvent motionEvent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_problem_list, container, false);
		initView(view);
		return view;
	}

	/** Method to initial View **/
	private void initView(View view) {

		// Runs before the list is built; initActionBar casts the host to MainActivity, so any
		// other host activity throws ClassCastException.
		initActionBar();
		setUpProblemVoList();

		lvProblem = (ListView) view.findViewById(R.id.lvProblem);
		ProblemAdapter problemListAdapter = new ProblemAdapter(getActivity(), R.layout.adapter_problem_item,
				problemVoList);
		lvProblem.setAdapter(problemListAdapter);

		lvProblem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					// The item comes from the adapter's list, so it is the ProblemVO shown at the
					// tapped row.
					ProblemVO p = (ProblemVO) parent.getItemAtPosition(position);

					if (p != null) {
						// The selection is set before the map opens, so the shared request already
						// carries it.
						ObjHolder.creatFileRequest.setProblem(p);
						Intent intent = new Intent(getActivity(), ProblemMapActivity2.class);
						// The request code must match the check in onActivityResult().
						startActivityForResult(intent, ConstantsUtil.REQUEST_PROBLEM_MAP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/** Method to initial Action Bar **/
	private void initActionBar() {
		MainActivity sherlockFragmentActivity = (MainActivity) getActivity();
		sherlockFragmentActivity.setActionBarTitle(getActivity().getResources().getString(R.string.abs_problem));
		sherlockFragmentActivity.setDisplayAbsBackButton(true);
	}

	private void setUpProblemVoList() {

		problemVoList = new ArrayList<ProblemVO>();

		ProblemListVO problemList = null;
		try {
			// The local copy wins; any exception while loading or parsing it switches to the
			// bundled asset.
			String problemListJson = Utils.loadProblemListFromLocal(getActivity());
			problemList = (ProblemListVO) Utils.getObjectFromGson(problemListJson, ProblemListVO.class);
		} catch (Exception e) {
			// Fall back to the bundled problem list
			try {
				String problemListJson = Utils.getJsonFileFromAssets(getActivity(), "json_problem.txt");
				problemList = (ProblemListVO) Utils.getObjectFromGson(problemListJson, ProblemListVO.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Replaces the empty list created above with the parsed problems.
		problemVoList = problemList.getProblemList();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting to 0 right after the launch keeps the map from reopening on every later
		// resume.
		if (SharedPreferencesUtil.getProblemMap(getActivity()) == 2) {
			Intent intent = new Intent(getActivity(), ProblemMapActivity2.class);
			startActivityForResult(intent, ConstantsUtil.REQUEST_PROBLEM_MAP);
			SharedPreferencesUtil.saveProblemMap(getActivity(), 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored, and resultCode is not checked; the
		// decision rests only on the stored value.
		if (requestCode == ConstantsUtil.REQUEST_PROBLEM_MAP) {
			if (SharedPreferencesUtil.getProblemMap(getActivity()) == 1) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.frameContent, new ProblemSummaryFragment(), ProblemSummaryFragment.TAG);
				// Added to the back stack, so back from the summary returns to this list, where
				// onResume reacts to the 2 stored below.
				ft.addToBackStack(ProblemSummaryFragment.TAG);
				ft.commit();
				SharedPreferencesUtil.saveProblemMap(getActivity(), 2);
			}
		}
	}

}
