/*
 * Lets the user look up traffic violations for a vehicle. The user picks a plate prefix from a
 * province grid popup, types the plate, and chooses a city from a two-level province/city popup
 * that RulesControl fills. The chosen city's fields decide whether the engine-number and
 * frame-number inputs are shown. A shared TextWatcher turns those flags and the three inputs into
 * isCheck, which gates the query button. On query, a dialog can save the vehicle to the local
 * xUtils database before opening SearchViolationActivity with the same four extras that the
 * saved-vehicle grid sends when tapped.
 */
package com.evnobex.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.Violation.SearchViolationActivity;
import com.evnobex.Adapter.CarNumAdapter;
import com.evnobex.Adapter.FindBreakAdapter;
import com.evnobex.Adapter.PopListAdapter;
import com.evnobex.Adapter.SubListAdapter;
import com.evnobex.Appcation.MyApp;
import com.evnobex.Bean.CitysBean;
import com.evnobex.Bean.FindBreakBean;
import com.evnobex.Bean.ProvinceBean;
import com.evnobex.Control.RulesControl;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomDialog;
import com.evnobex.View.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyRulesFragment extends BaseFragment {


	private TextView payText,provinceText,addressText,queryText,cancelText;
	private EditText carEdit,engineEdit,carJEdit;
	private View view,popView,popListView;
	private LayoutInflater inflater;
	private PopupWindow popWin,popListWin;
	private RelativeLayout numberImage,provinceImage,layout,engineLayout,classaLayout;
	private GridView gridView,popGrid;
	private ArrayList<String> list=new ArrayList<String>();
	/**
	 * Copy of popStr in the same order, backing the province grid, so a grid position maps
	 * straight back to a prefix character.
	 */
	private ArrayList<String> array=new ArrayList<String>();
	
	//当前车辆信息
	private String proStr="沪",numStr,Str,cityCode="SH";
	private MyApp myApp;
	private SharedPreferences.Editor editor;
	private boolean isCheck=false;
	
	private CustomDialog dialog;
	
	private DbManager db;
	private FindBreakBean breakBean;
	private ArrayList<FindBreakBean> breakList;
	private FindBreakAdapter adapter;
	
	private String engineStr=null,carStr=null;
	private String[]  popStr = { "京", "津", "沪", "琼", "宁", "川", "藏", "青", "粤", "贵", "闽", "吉", "陕", "蒙", "晋",
			"甘", "桂", "鄂", "赣", "浙", "苏", "新", "鲁", "皖", "湘", "冀", "辽", "黑", "豫",
			"渝", "云" , "港" , "澳" , "台" };

	//popwindow
	private PopListAdapter listAdapter;
	private CarNumAdapter popAdapter;
	private MyListView myListView,subListView;
	private TextView queText;
	/**
	 * City list currently shown in the sub list; the sub-list click handler indexes into this
	 * exact list, so it must be replaced whenever the sub adapter is given new data.
	 */
	private ArrayList<CitysBean> city = new ArrayList<CitysBean>();
	private ArrayList<ArrayList<CitysBean>> cityList=new ArrayList<ArrayList<CitysBean>>();
	private ArrayList<String> provinceList=new ArrayList<String>();
	private  String addressStr="上海";
	private SubListAdapter subAdapter;
	/**
	 * Raw requirement values copied from the selected CitysBean: an engine or classa of "0" hides
	 * that input, and an engineno or classno of "0" asks for the full number instead of the last N
	 * characters.
	 */
	private String engine,engineno,classa,classno;
	/**
	 * Defaults mean that before any city is chosen the watcher requires the plate plus an engine
	 * number but no frame number.
	 */
	private boolean isEngines=true,isClassa=false;
	private CitysBean cBean;
	private Set<String> set=new HashSet<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.fragment_myrules_z, null);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// setupView needs the inflated view field from onCreateView, so it runs here rather than
		// in onCreateView.
		setupView();
		
	}

	
	/**
	 * Order matters here: the popups, their inner views and the adapters are all created before
	 * initDate and setListeners, which both dereference them. The grid adapter is built from
	 * breakList as it stands now; onResume later replaces that data with the saved rows.
	 */
	private void setupView() {
		
		myApp = (MyApp) getActivity().getApplicationContext();
		
		editor=myApp.sharedPreferences.edit();
		
		db=x.getDb(myApp.getDaoConfig());
		
		engineLayout=(RelativeLayout)view.findViewById(R.id.frag_relative_engine_num);
		classaLayout=(RelativeLayout)view.findViewById(R.id.frag_relative_car_num);
		layout           = (RelativeLayout)  view.findViewById(R.id.frag_relative_city);
		provinceImage       = (RelativeLayout) view.findViewById(R.id.frag_engine_image);
		numberImage      = (RelativeLayout)  view.findViewById(R.id.frag_car_image);
		provinceText    = (TextView) view.findViewById(R.id.frag_text_province);
		addressText		= (TextView) view.findViewById(R.id.frag_text_address);
		queryText        = (TextView) view.findViewById(R.id.frag_text_query);
		carEdit=(EditText) view.findViewById(R.id.frag_edit_car_num);
		engineEdit=(EditText) view.findViewById(R.id.frag_engine_edit);
		carJEdit=(EditText) view.findViewById(R.id.frag_car_edit);
		
		engineEdit.addTextChangedListener(textWatcher);
		carJEdit.addTextChangedListener(textWatcher);
		carEdit.addTextChangedListener(textWatcher);
		
		//限制输入内容
		carEdit.setKeyListener(new NumberKeyListener(){

			@Override
			protected char[] getAcceptedChars() {
				// Only digits and upper-case A to Z pass this filter, so lower-case letters and
				// punctuation typed into the plate field are dropped.
				char[] numberChars =  {'1','2','3','4','5','6','7','8','9','0','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
				return numberChars;
			}

			@Override
			public int getInputType() {
				// Returns 0, the null input type; the plate field's click listener requests focus
				// and toggles the soft keyboard explicitly.
				return 0;
			}
			
			
		});
		
		payText        = (TextView) view.findViewById(R.id.frag_text_pay);
		//查询记录
		gridView       = (GridView) view.findViewById(R.id.frag_grid_view);
		
		adapter=new FindBreakAdapter(getActivity(), breakList);
		gridView.setAdapter(adapter);
		
		//省份popwindow
     // 加载layout
   		inflater = LayoutInflater.from(getActivity());

   		if (null == popWin) {
   			// 加载具有确定宽高的PopWindow
   			popView = inflater.inflate(R.layout.pop_frag_rules, null);
   			popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
   					ViewGroup.LayoutParams.WRAP_CONTENT, false);
   		}
   		
   		// 设置可触摸弹出框以外的区域
   		popWin.setBackgroundDrawable(new BitmapDrawable());
   		popWin.setOutsideTouchable(true);
   		popWin.setFocusable(true);
   		
   		cancelText=(TextView) popView.findViewById(R.id.pop_rules_cancel);
   		popGrid=(GridView)popView.findViewById(R.id.pop_rules_grid);
   		
   		popAdapter=new CarNumAdapter(getActivity(), array);
   		popGrid.setAdapter(popAdapter);
   		
   		//选择地址
   		// 加载layout
		
		if (null == popListWin) {
			// 加载具有确定宽高的PopWindow
			popListView = inflater.inflate(R.layout.pop_list_double, null);
			popListWin = new PopupWindow(popListView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		// 设置可触摸弹出框以外的区域
		popListWin.setBackgroundDrawable(new BitmapDrawable());
		popListWin.setOutsideTouchable(true);
		popListWin.setFocusable(true);
		
		myListView=(MyListView)popListView.findViewById(R.id.listView);
		subListView=(MyListView)popListView.findViewById(R.id.subListView);
		queText=(TextView)popListView.findViewById(R.id.pop_double_text);
		
		listAdapter=new PopListAdapter(getActivity(), provinceList);
		myListView.setAdapter(listAdapter);
		subAdapter=new SubListAdapter(getActivity(), city);
		subListView.setAdapter(subAdapter);
   	
		//初始化车牌号信息
		initDate();
		//初始化点击事件
		setListeners();
	}

	/**
	 * 初始化车牌号信息
	 */

	private void initDate() {
		
		// Clearing first keeps the grid at exactly the popStr entries if this runs again, instead
		// of appending duplicates.
		array.clear();
		for (int j = 0; j < popStr.length; j++) {
			array.add(popStr[j]);
		}
		
		popAdapter.setDataChange(array);
		
		//获取地址信息
		
		new RulesControl(getActivity(), new RulesControl.IOAuthCallBack() {
			
			@Override
			public void isSuccess(boolean result, ArrayList<ProvinceBean> list) {
				if(result){
					
					// provinceList and cityList are refilled in the same loop, so index i in one
					// matches index i in the other. The province click listener relies on this.
					provinceList.clear();
					cityList.clear();
					for(int i=0;i<list.size();i++){

						provinceList.add(list.get(i).getProvince());
						// The city field ends the loop pointing at the last province's list. The
						// sub list only gets correct data once a province row is clicked.
						city=list.get(i).getCitys();
						cityList.add(city);
					}
					
				}
			}
		});
		
		// Pushes whatever provinceList holds at this moment to the adapter; provinceList is filled
		// inside the callback above.
		listAdapter.dataChange(provinceList);
		
	}
	
	@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("查违章");
			// Reloads every saved vehicle each time the page is shown, so entries saved from the
			// dialog appear on return. If the query throws, the fresh empty list is kept and the
			// grid shows nothing.
			breakList=new ArrayList<>();
			breakList.clear();
			try {
				breakList=(ArrayList<FindBreakBean>) db.selector(FindBreakBean.class).findAll();
			} catch (DbException e) {
				e.printStackTrace();
			}
			adapter.setDataChange(breakList);
		}

	/**
	 * 点击事件
	 */
	private void setListeners() {
		//车牌edittext获取焦点,并弹出键盘

		carEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carEdit.setFocusable(true);
				carEdit.setFocusableInTouchMode(true);
				//请求获得焦点
				carEdit.requestFocus();
				//调用系统输入法   
				InputMethodManager inputManager = (InputMethodManager) carEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);   
				// With HIDE_NOT_ALWAYS this toggles the keyboard: a tap opens it when hidden and
				// can close it when open.
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		//选择城市
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The city popup opens only after RulesControl has delivered at least one
				// province; otherwise the tap does nothing and the window is not dimmed.
				if(provinceList.size()>0){
				if (null != popListWin) {
					popListWin.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
				}
				
				// Dims the activity to 60% while the popup is open; the dismiss listener below
				// restores full opacity however the popup closes.
				backgroundAlpha(0.6f);
				}
				
			}
		});
		
		popListWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listAdapter.setSelectedPosition(position);
				// Works because provinceList and cityList share indices; the selected city list
				// becomes the field that the sub-list click reads from.
				city=cityList.get(position);
				subAdapter.dataChange(city);
			}
			
		});
		
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				addressStr=city.get(position).getCity_name();
				
				cityCode=city.get(position).getCity_code();
				engine=city.get(position).getEngine();
				engineno=city.get(position).getEngineno();
				classa=city.get(position).getClassa();
				classno=city.get(position).getClassno();
				
				// Example: a city with engine "1" and engineno "6" shows the engine row with hint
				// "请输入发动机号后6位", while engine "0" hides the row and drops the engine requirement.
				if (engine.equals("0")) {
					engineLayout.setVisibility(View.GONE);
					isEngines=false;
				}else{
					engineLayout.setVisibility(View.VISIBLE);
					isEngines=true;
					if(engineno.equals("0")){
						engineEdit.setHint("请输入完整的发动机号");
					}else{
						engineEdit.setHint("请输入发动机号后"+engineno+"位");
					}
				}
				if(classa.equals("0")){
					classaLayout.setVisibility(View.GONE);
					isClassa=false;
				}else{
					classaLayout.setVisibility(View.VISIBLE);
					isClassa=true;
					if(classno.equals("0")){
						carJEdit.setHint("请输入完整的车架号");
					}else{
						carJEdit.setHint("请输入车架号后"+classno+"位");
					}
				}
				
				subAdapter.setSelectedPosition(position);
				addressText.setText(addressStr);
				// The requirement flags may have changed without any text edit, so the watcher is
				// run by hand to recompute isCheck and the button background. Passing null is
				// harmless because the watcher reads the EditTexts directly.
				textWatcher.onTextChanged(null, 0, 0, 0);
			}
			
		});
		
		queText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popListWin.dismiss();
			}
			
		});
		//省份弹出pop
		provinceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popWin) {
					popWin.showAtLocation(provinceText, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		//查询事件
		queryText.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				//友盟的统计
				MobclickAgent.onEvent(getActivity(), "check");
				// isCheck holds only the watcher's last verdict, so the dialog opens only when
				// every input required by the current city is non-empty.
				if(isCheck){
					showDialog();
				}else{
					ContentUtil.makeToast(getActivity(), "请填写汽车完整信息");
				}
			}
		});
		//选择车辆去查询
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(), SearchViolationActivity.class);
				
				// breakList is the same list last given to the grid adapter, so the tapped
				// position matches the row shown. The saved cityCode, plate, engine and frame
				// values are resent without re-validation.
				intent.putExtra("cityCode", breakList.get(position).getCityCode());
				intent.putExtra("Str", breakList.get(position).getStr());
				intent.putExtra("engineStr", breakList.get(position).getEngineStr());
				intent.putExtra("carStr", breakList.get(position).getCarStr());
				
				startActivity(intent);
			}
			
		});
		
		payText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
			
		});
				
		cancelText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (null != popWin) {
                      popWin.dismiss();
                  }
			}
			
		});
		
		popGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes array, which mirrors popStr; for example tapping the third cell
				// sets the prefix to "沪".
				proStr=array.get(position);
				
				provinceText.setText(proStr);
				popWin.dismiss();
			}
			
		});
		   
		   // Both info icons open the same image dialog through showProgress.
		   numberImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showProgress();
				}
		   });
		   
		   provinceImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showProgress();
				}
				
			});
		   

		}
	
	 protected void showDialog() {
    	 
		dialog = new CustomDialog.Builder(getActivity())
			    .setBoolean(false)
				.setMessage("是否添加为常用车辆？")
				
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								
								// The stored plate is the prefix plus the typed text, for example
								// "沪" + "A12345" = "沪A12345". engineStr and carStr are whatever
								// the watcher last read, even if the matching input is hidden.
								Str=proStr+numStr;
								
								breakBean=new FindBreakBean();
								breakBean.setStr(Str);
								breakBean.setCityCode(cityCode);
								breakBean.setCarStr(carStr);
								breakBean.setEngineStr(engineStr);
								try {
									if(breakList!=null){
										// Deleting rows with the same Str before saving keeps one
										// saved entry per plate, with its newest city, engine and
										// frame values. A database failure skips the save but
										// still opens the search screen.
										db.delete(db.selector(FindBreakBean.class).where("Str", "=", Str).findAll());
									}
									
									db.save(breakBean);
								} catch (DbException e) {
									e.printStackTrace();
								}
								
								Intent intent=new Intent(getActivity(), SearchViolationActivity.class);
								
								intent.putExtra("cityCode", cityCode);
								intent.putExtra("Str", Str);
								intent.putExtra("engineStr", engineStr);
								intent.putExtra("carStr", carStr);
								
								startActivity(intent);
	                        	
								dialog.dismiss();
							}
						})

				.setNegativeButton("不用了",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Same extras as the confirm branch, but nothing is written to the
								// database.
								Str=proStr+numStr;
								Intent intent=new Intent(getActivity(), SearchViolationActivity.class);
								
								intent.putExtra("cityCode", cityCode);
								intent.putExtra("Str", Str);
								intent.putExtra("engineStr", engineStr);
								intent.putExtra("carStr", carStr);
								
								startActivity(intent);
								
								dialog.dismiss();
								
							}

						}).create();
			dialog.show();
			// The user must choose one of the two buttons; tapping outside does not close this
			// dialog.
			dialog.setCanceledOnTouchOutside(false);
	}
	 
	/**
	 * Changes the alpha of the whole activity window, with 1f as fully opaque. The city popup uses
	 * it to dim on open and restore on dismiss.
	 */
	public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getActivity().getWindow().setAttributes(lp);
		}
	
	/**
	 * Builds a new Dialog on each call showing the dialog_myrules_z layout with its card image; a
	 * tap outside closes it.
	 */
	protected void showProgress() {
		
    	LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Dialog progress = new Dialog(getActivity(),
				R.style.Dialog);

		View v = inflater.inflate(R.layout.dialog_myrules_z, null);

		ImageView view = (ImageView) v
				.findViewById(R.id.dialog_image_card);
		
		progress.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progress.setContentView(v);

		progress.show();
		progress.setCanceledOnTouchOutside(true);

	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the Umeng page timing begun in onResume under the same page name.
		MobclickAgent.onPageEnd("查违章");
	}
	 
	//车牌号监听事件
		private TextWatcher textWatcher=new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		
			

			// Recomputes isCheck from the current contents of all three inputs. The plate is
			// always required, an engine number only when isEngines is set, and a frame number
			// only when isClassa is set. Example: isEngines true, isClassa false, plate "A12345"
			// and an empty engine field give isCheck false and the bg_pay_success background. The
			// button background switches between bg_appstart_button when isCheck is true and
			// bg_pay_success when it is false.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				engineStr=engineEdit.getText().toString();
				carStr=carJEdit.getText().toString();
				numStr=carEdit.getText().toString();
				// The four branches cover every combination of the two flags, so each call sets
				// isCheck.
				if(isEngines&&isClassa){

					if(numStr!=null&&numStr.length()>0){
						if(engineStr!=null&&engineStr.length()>0){
							if(carStr!=null&&carStr.length()>0){
								queryText.setBackgroundResource(R.drawable.bg_appstart_button);
								
								isCheck=true;
							}else{
								queryText.setBackgroundResource(R.drawable.bg_pay_success);
								isCheck=false;
							}
						}else{
							queryText.setBackgroundResource(R.drawable.bg_pay_success);
							isCheck=false;
						}
					}else{
						queryText.setBackgroundResource(R.drawable.bg_pay_success);
						isCheck=false;
					}
				}else if(!isEngines&&!isClassa){

					if(numStr!=null&&numStr.length()>0){
						queryText.setBackgroundResource(R.drawable.bg_appstart_button);
						
						isCheck=true;
					}else{
						queryText.setBackgroundResource(R.drawable.bg_pay_success);
						isCheck=false;
					}
				}else if(!isEngines&&isClassa){
					if(numStr!=null&&numStr.length()>0){
						if(carStr!=null&&carStr.length()>0){
							queryText.setBackgroundResource(R.drawable.bg_appstart_button);
							isCheck=true;
						}else{
							queryText.setBackgroundResource(R.drawable.bg_pay_success);
							isCheck=false;
						}
					}else{
						queryText.setBackgroundResource(R.drawable.bg_pay_success);
						isCheck=false;
					}
				}else if(isEngines&&!isClassa){
					if(numStr!=null&&numStr.length()>0){
						if(engineStr!=null&&engineStr.length()>0){
							queryText.setBackgroundResource(R.drawable.bg_appstart_button);
							isCheck=true;
						}else{
							queryText.setBackgroundResource(R.drawable.bg_pay_success);
							isCheck=false;
						}
					}else{
						queryText.setBackgroundResource(R.drawable.bg_pay_success);
						isCheck=false;
					}
					
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		};
}
