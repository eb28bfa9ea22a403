/*
 * Drives a three-level car picker: a brand list, then a series drawer, then a model drawer. Each
 * level's data comes from SharedCache or from an HTTP post. The callbacks store the result in a
 * field and post a message code to the handler, which builds the adapter and wires item clicks.
 * The chosen brand and series ids and names build up in fields. They reach the CarSelectCallback
 * as a map that carries either the picked ModelInfo or a "noLimit" label when picking stops early.
 * carSelectLevel from the arguments sets where picking stops.
 */
package com.peldevia.amoycar.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peldevia.amoycar.R;
import com.peldevia.amoycar.adapter.BrandListAdapter;
import com.peldevia.amoycar.adapter.ModelListAdapter;
import com.peldevia.amoycar.adapter.SeriesListAdapter;
import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.carselect.CarSelectCallback;
import com.peldevia.amoycar.data.BrandInfo;
import com.peldevia.amoycar.data.ModelInfo;
import com.peldevia.amoycar.data.ModelListInfo;
import com.peldevia.amoycar.data.SeriesInfo;
import com.peldevia.amoycar.util.CarJsonParser;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.amoycar.util.ViewUtils;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.ToastUtil2;
import com.ralrevel.price.component.LooseGravityLimitDrawerLayout;
import com.peldevia.viewlibrary.LoadDialog;
import com.peldevia.viewlibrary.SlideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSelectorFragment extends Fragment {

	/**
	 * Message codes that loaders and click handlers post so that adapter, dialog and drawer work
	 * all runs inside the handler.
	 */
	private static final int MSG_ERROR = 1;
	private static final int MSG_RESERVED = 2;

	private static final int MSG_RESET = 3;
	private static final int MSG_BRANDS_READY = 4;
	private static final int MSG_SERIES_READY = 5;
	private static final int MSG_MODELS_READY = 6;
	private static final int MSG_NO_SERIES = 7;
	private static final int MSG_NO_MODELS = 8;

	private View rootView;
	private SlideBar slideBar;
	private LinearLayout seriesLayout;
	private LinearLayout modelLayout;
	private ListView brandList;
	private ListView seriesList;
	private ListView modelList;
	private LoadDialog loadingDialog;
	private LooseGravityLimitDrawerLayout drawerLayout;
	private View modelLoadingView;

	/**
	 * Working lists shown by the adapters; when no-limit entries are added or removed they are
	 * built as copies, so the cached lists in SharedCache keep the server's content.
	 */
	private List<BrandInfo> brands = null;
	private List<SeriesInfo> series = null;
	private ModelListInfo modelListInfo = null;
	private CarSelectCallback modelSelectListener;
	/**
	 * Pixel width handed to ModelListAdapter: the model list width (60% of screen width) minus
	 * 25dp, set in initViews.
	 */
	private float modelListWidth;

	/**
	 * Set by chooseBrand when a saved series must be reselected; read and cleared once by the
	 * delayed runnable after the series list is shown.
	 */
	private boolean pendingSeriesSelect = false;
	/**
	 * When true, id -1 no-limit entries are prepended to series and models; when false the first
	 * brand and the "#" side-bar letter are removed.
	 */
	private boolean enableNoLimit;
	private boolean forceDeleteNoLimit;

	/**
	 * Current selection, filled by clicks, selectBrand or restoreSelection, cleared by
	 * resetSelection, and copied into every map sent to modelSelectListener.
	 */
	private int brandId;
	private int seriesId;
	private String brandName;
	private String seriesName;

	/**
	 * 1 stops picking at the brand, 2 at the series; any other value, including the default 0,
	 * goes on to models.
	 */
	private int carSelectLevel;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment;
	 * HTTP callbacks post here so that view work happens on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Delayed messages and late network replies can arrive after the fragment has left its
			// activity; they are dropped then.
			final FragmentActivity context = getActivity();
			if (context == null) {
				return;
			}
			switch (msg.what) {
				case MSG_ERROR:
					// Both loading indicators are cleared and the model drawer closed, so a
					// failure at any level leaves no spinner behind.
					loadingDialog.dismiss();
					modelLoadingView.setVisibility(View.GONE);
					drawerLayout.closeDrawer(modelLayout);
					showToast("网络操作失败");
					break;

				// senseless message
				case MSG_RESERVED:
					break;

				case MSG_RESET:
					break;

				case MSG_BRANDS_READY:
					loadingDialog.dismiss();

					// Without no-limit the "#" letter is dropped, since the brand list it indexes
					// has also lost its first, no-limit brand.
					List<String> words = SharedCache.getSearchWords();
					if (!enableNoLimit) {
						words.remove("#");
					}
					if (words != null) {
						String[] wordsArr = (String[]) words.toArray(new String[words.size()]);
						slideBar.setLetters(wordsArr);
					}
					slideBar.invalidate();

					// A fresh adapter is built on each load; collapseOpenPanels then closes any
					// drawers left open from an earlier pick.
					final BrandListAdapter adapter = new BrandListAdapter(CarSelectorFragment.this, brands);
					brandList.setAdapter(adapter);

					collapseOpenPanels();
					break;

				case MSG_SERIES_READY:
					loadingDialog.dismiss();

					if (series == null) {
						return;
					}
					final SeriesListAdapter adapterS = new SeriesListAdapter(context, series);
					seriesList.setAdapter(adapterS);
					// Returning true consumes the long press, so it does not also count as a
					// click.
					seriesList.setOnItemLongClickListener(
							new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
									return true;
								}
							}
					);
					seriesList.setOnItemClickListener(
							new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									handler.obtainMessage(MSG_RESET).sendToTarget();
									SeriesListAdapter seriesAdapter = (SeriesListAdapter) seriesList.getAdapter();
									Object itemObj = seriesAdapter.getItem(position);
									// String or null items are not selectable and leave the
									// selection unchanged.
									if (itemObj == null || itemObj instanceof String) {
										return;
									}
									seriesAdapter.setSelectedPosition(position);
									seriesAdapter.notifyDataSetChanged();

									SeriesInfo series1 = (SeriesInfo) itemObj;
									seriesId = series1.getId();
									seriesName = series1.getName();
									// Id -1 is the no-limit series row, which returns the brand
									// name as the label; at level 2 any real series ends the pick
									// with its own name; otherwise models load.
									if (seriesId == -1) {
										returnNoLimitResult(brandName);
									} else if (carSelectLevel == 2) {
										returnNoLimitResult(seriesName);
									} else {
										loadModels();
									}
								}
							});
					drawerLayout.openDrawer(seriesLayout);

					// Restoring a saved series: 300 ms after the drawer opens, seriesId is looked
					// up in the new adapter. If it is missing the flag clears with a toast; if
					// found the list scrolls there, and 100 ms later the row is highlighted and
					// models load. Example: a seriesId of 42 found at row 3 scrolls to row 3, then
					// loads models for 42.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pendingSeriesSelect) {
								final int position = adapterS.findPositionById(seriesId);
								if (position == -1) {
									pendingSeriesSelect = false;
									showToast("该车系不支持");
									return;
								}
								SeriesInfo series = (SeriesInfo) adapterS.getItem(position);
								seriesName = series.getName();
								seriesList.setSelection(position);
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										adapterS.setSelectedPosition(position);
										adapterS.notifyDataSetChanged();
										ModelListAdapter adapter = (ModelListAdapter) modelList.getAdapter();
										if (adapter != null) {
											adapter.getClass();
										}
										loadModels();
									}
								}, 100);
								// Cleared right away, before the inner runnable runs, so a later
								// series load does not reselect again.
								pendingSeriesSelect = false;
							}
						}
					}, 300);

					break;

				// No loadingDialog here; the model drawer's own loading view covers this level and
				// is hidden once the list is shown.
				case MSG_MODELS_READY:
					if (modelListInfo == null) {
						return;
					}
					final ModelListAdapter adapterM = new ModelListAdapter(context, modelListInfo, modelListWidth);
					modelList.setAdapter(adapterM);
					modelList.setOnItemLongClickListener(
							new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
									// Unlike the brand and series lists, the long press is not
									// consumed here.
									return false;
								}
							}
					);
					modelList.setOnItemClickListener(
							new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ListAdapter adapter = modelList.getAdapter();
									Object itemObj = adapter.getItem(position);
									if (itemObj == null || itemObj instanceof String) {
										return;
									}
									ModelInfo model = (ModelInfo) itemObj;
									// Id -1 is the no-limit model row and returns the series name
									// as the label.
									if (model.getId() == -1) {
										returnNoLimitResult(seriesName);
										return;
									}
									// Consumers read these exact keys; note "series_name" uses an
									// underscore while the others are camelCase, and the same keys
									// appear in returnNoLimitResult.
									Map<String, Serializable> dataMap = new HashMap<String, Serializable>();
									dataMap.put("brandId", brandId);
									dataMap.put("brandName", brandName);
									dataMap.put("seriesId", seriesId);
									dataMap.put("series_name", seriesName);
									dataMap.put("modelInfo", model);
									modelSelectListener.setModel(dataMap);
								}
							});
					modelList.setVisibility(View.VISIBLE);
					modelLoadingView.setVisibility(View.GONE);
					break;

				case MSG_NO_SERIES:
					loadingDialog.dismiss();

					showToast("暂无车系");
					break;

				case MSG_NO_MODELS:
					loadingDialog.dismiss();
					modelLoadingView.setVisibility(View.GONE);
					drawerLayout.closeDrawer(modelLayout);

					showToast("暂无车型");
					break;

				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.car_brand_list, container, false);

		// initViews also starts the brand load, so the handler's views must all be found before
		// any message arrives.
		initViews();

		return rootView;
	}

	/**
	 * Order matters: views are found and sized and listeners attached before loadBrands, whose
	 * messages use them. getArguments must be non-null, because its values are read without a
	 * check.
	 */
	public void initViews() {
		FragmentActivity context = getActivity();

		loadingDialog = new LoadDialog(context);

		seriesLayout = rootView.findViewById(R.id.ll_seriesList);
		modelLayout = rootView.findViewById(R.id.ll_modelList);
		brandList = rootView.findViewById(R.id.carBrandList);
		seriesList = rootView.findViewById(R.id.carSerieslist);

		ViewGroup.LayoutParams seriesParams = seriesLayout.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Series panel spans the screen less 65dp, e.g. 1080px at density 3.0 gives 1080 - 195 =
		// 885px.
		seriesParams.width = (int) (dm.widthPixels - 65 * dm.density);
		seriesLayout.setLayoutParams(seriesParams);

		modelList = rootView.findViewById(R.id.carModelList);
		ViewGroup.LayoutParams modelParams = modelList.getLayoutParams();
		// Model list takes 60% of screen width: 1080px gives 648px, and modelListWidth is then 648
		// - 75 = 573px at density 3.0.
		modelParams.width = scaledScreenWidth(0.6).intValue();
		modelList.setLayoutParams(modelParams);
		modelListWidth = modelParams.width - ViewUtils.dpToPxFloat(context, 25.0f);

		modelLoadingView = modelLayout.findViewById(R.id.ll_model_loading);
		ViewGroup.LayoutParams loadingParams = modelLoadingView.getLayoutParams();
		loadingParams.width = scaledScreenWidth(0.6).intValue();
		loadingParams.height = (int) (dm.heightPixels - 150 * dm.density);
		modelLoadingView.setLayoutParams(loadingParams);
		TextView textView = modelLoadingView.findViewById(R.id.textView1);
		textView.setText("加载车型中");
		ImageView mImageView = modelLoadingView.findViewById(R.id.load_content_circle);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.assess_loading);
		// The spinner animation starts once here and keeps running; loadModels and the handler
		// only toggle the view's visibility.
		mImageView.startAnimation(anim);

		seriesLayout.findViewById(R.id.ll_packup_series).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the model drawer is open, closeMore makes onDrawerClosed also close
						// the series drawer, so one tap collapses both levels in turn.
						if (drawerLayout.isDrawerOpen(modelLayout)) {
							drawerLayout.setCloseMore(true);
							drawerLayout.closeDrawer(modelLayout);
						} else {
							drawerLayout.closeDrawer(seriesLayout);
						}
					}
				}
		);

		modelLayout.findViewById(R.id.ll_packup_models).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						drawerLayout.closeDrawer(modelLayout);
					}
				}
		);

		slideBar = rootView.findViewById(R.id.slideBar);
		slideBar.setOnTouchLetterChangeListenner(
				new SlideBar.OnLetterChangeListener() {
					@Override
					public void onTouchLetter(MotionEvent event, String word) {
						int action = event.getAction();
						// Only down and move jump the list; getSectionPosition maps the touched
						// letter to its first brand row.
						if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
							BrandListAdapter adapter = (BrandListAdapter) brandList.getAdapter();
							if (adapter == null) {
								return;
							}
							int p = adapter.getSectionPosition(word);
							brandList.setSelection(p);
						}
					}
				});

		drawerLayout = (LooseGravityLimitDrawerLayout) rootView.findViewById(R.id.drawer_layout);

		// Mode 1 is set here and again when the series drawer closes; openSeriesPanel switches to
		// mode 0 before a series drawer is opened.
		drawerLayout.setDrawerLockMode(1);

		//这一句去掉半透明阴影
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				int id = drawerView.getId();
				if (drawerView.getId() == R.id.ll_modelList) {
					// closeMore chains the series close after the model close; it is reset after
					// every close, so it applies to one closing only.
					if (drawerLayout.isCloseMore()) {
						drawerLayout.closeDrawer(seriesLayout);
					}
				} else if (drawerView.getId() == R.id.ll_seriesList) {
					drawerLayout.setDrawerLockMode(1);
				}
				drawerLayout.setCloseMore(false);
			}

			@Override
			public void onDrawerStateChanged(int i) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float percent) {
			}

			@Override
			public void onDrawerOpened(View view) {
			}
		});

		brandList.setOnItemLongClickListener(
				new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						return true;
					}
				}
		);
		brandList.setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						handler.obtainMessage(MSG_RESET).sendToTarget();

						BrandListAdapter adapter = (BrandListAdapter) brandList.getAdapter();
						Object itemObj = adapter.getItem(position);
						if (itemObj == null || itemObj instanceof String) {
							return;
						}
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						// The dialog is shown before the no-limit check; returnNoLimitResult
						// dismisses it on the early-return path.
						loadingDialog.setMessage("加载车系中");
						loadingDialog.show();

						// The previous brand's series are cleared so they are not shown while the
						// new list loads.
						SeriesListAdapter seriesAdapter = (SeriesListAdapter) seriesList.getAdapter();
						if (seriesAdapter != null) {
							seriesAdapter.clear();
						}

						BrandInfo brand = (BrandInfo) itemObj;
						String initial = brand.getInitial();
						brandId = brand.getId();
						brandName = brand.getName();
						// A brand under the "#" initial is the no-limit brand and ends the pick at
						// once, as does any brand at level 1.
						if ("#".equals(initial) || carSelectLevel == 1) {
							returnNoLimitResult(brandName);
							return;
						}

						openSeriesPanel();
					}
				});

		Bundle args = getArguments();
		// Missing keys fall back to false, and carSelectLevel to 0, which means the full
		// three-level flow.
		enableNoLimit = args.getBoolean("enableNoLimit", false);
		forceDeleteNoLimit = args.getBoolean("forceDeleteNoLimit", false);
		carSelectLevel = args.getInt("carSelectLevel");
		boolean selfSupportValue = selfSupport = args.getBoolean("selfSupport", false);
		loadBrands();
	}

	/**
	 * Screen width in pixels times factor, e.g. 1080 * 0.6 = 648.0; callers truncate it with
	 * intValue. Needs an attached activity.
	 */
	private Double scaledScreenWidth(double factor) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		return dm.widthPixels * factor;
	}

	/**
	 * For the host's back handling: closes the innermost open drawer, models before series, and
	 * returns true only when one was closed.
	 */
	public boolean handleBackPress() {
		if (!isVisible()) {
			return false;
		}
		if (drawerLayout == null) {
			return false;
		}
		if (isOpen(modelLayout)) {
			drawerLayout.closeDrawer(modelLayout);
			return true;
		}
		if (isOpen(seriesLayout)) {
			drawerLayout.closeDrawer(seriesLayout);
			return true;
		}
		return false;
	}

	/**
	 * Null-tolerant, so it is safe to call before initViews has found the drawer.
	 */
	private boolean isOpen(View layout) {
		if (layout == null) {
			return false;
		}
		if (drawerLayout == null) {
			return false;
		}
		return drawerLayout.isDrawerOpen(layout);
	}

	boolean selfSupport = false;

	/**
	 * SharedCache.brands is shared, so only the first load posts to the server; later ones reuse
	 * it.
	 */
	private void loadBrands() {
		loadingDialog.setMessage("加载品牌中");
		loadingDialog.show();
		handler.obtainMessage(MSG_RESET).sendToTarget();

		if (SharedCache.brands == null) {
			Map<String, String> param = new HashMap<>();
			param.put("unlimited", "1");
			// The reply holds an "initial" array of letters and a "data" object keyed by those
			// letters, each an array of brands with id and name; every brand is tagged with its
			// letter.
			HttpUtil.post(HttpUtil.V("util/brand/list"), param, new ResultCallBack() {
				@Override
				public void onSuccess(String status, String result) {
					try {
						// The cache lists are replaced before parsing; any exception resets brands
						// to null, so the next call fetches again.
						SharedCache.brands = new ArrayList<>();
						SharedCache.initials = new ArrayList<>();

						JSONObject obj = new JSONObject(result);
						JSONArray initialArr = obj.getJSONArray("initial");
						JSONObject brandJs = obj.getJSONObject("data");
						for (int i = 0, len = initialArr.length(); i < len; i++) {
							String initials = initialArr.getString(i);
							SharedCache.initials.add(initials);
							JSONArray brands = brandJs.getJSONArray(initials);
							for (int j = 0, brandLen = brands.length(); j < brandLen; j++) {
								JSONObject brandData = brands.getJSONObject(j);
								BrandInfo brandInfo = new BrandInfo();
								brandInfo.setId(brandData.optInt("id"));
								brandInfo.setName(brandData.getString("name"));
								brandInfo.setInitial(initials);
								SharedCache.brands.add(brandInfo);
							}
						}
						// An extra label is put at the head of the initials after all letters have
						// been added.
						SharedCache.initials.add(0, "热门");
					} catch (Exception e) {
						Log.e("DataLoader", "Can't get brand list", e);
						SharedCache.brands = null;
					}

					brands = SharedCache.brands;
					if (brands == null || brands.size() == 0) {
						handler.obtainMessage(MSG_ERROR).sendToTarget();
						return;
					}
					if (!enableNoLimit) {
						// Collections.copy needs a destination at least as long as the source,
						// hence the list of nulls. Removing from this copy leaves the cache whole:
						// 120 cached brands show 119.
						List<BrandInfo> noLimitBrands = new ArrayList<BrandInfo>(Arrays.asList(new BrandInfo[brands.size()]));
						Collections.copy(noLimitBrands, brands);
						brands = noLimitBrands;
						// The first brand, the no-limit one, is removed whenever no-limit is off,
						// as in the cached path.
						brands.remove(0);
					}
					handler.obtainMessage(MSG_BRANDS_READY).sendToTarget();
				}

				@Override
				public void onFailure(int statusCode, String strResponse, Throwable throwable, ProxyInfo proxyInfo) {
					handler.obtainMessage(MSG_ERROR).sendToTarget();
				}
			});
		} else {
			// The cached path applies the same empty check and no-limit trim as the network path.
			brands = SharedCache.brands;
			if (brands == null || brands.size() == 0) {
				handler.obtainMessage(MSG_ERROR).sendToTarget();
				return;
			}
			if (!enableNoLimit) {
				List<BrandInfo> noLimitBrands = new ArrayList<BrandInfo>(Arrays.asList(new BrandInfo[brands.size()]));
				Collections.copy(noLimitBrands, brands);
				brands = noLimitBrands;
				brands.remove(0);
			}
			handler.obtainMessage(MSG_BRANDS_READY).sendToTarget();
		}
	}

	/**
	 * The drawer is unlocked with mode 0 before loading, so MSG_SERIES_READY can open the series
	 * panel.
	 */
	private void openSeriesPanel() {
		drawerLayout.setDrawerLockMode(0);
		loadSeries();
	}

	public void loadSeries() {
		// Series are cached per brandId; on a miss the server is asked with unlimited set to "0".
		if (SharedCache.seriesMap == null || SharedCache.seriesMap.get(this.brandId) == null) {
			Map<String, String> params = new HashMap<>();
			params.put("brand", String.valueOf(this.brandId));
			params.put("unlimited", "0");
			HttpUtil.post(
					HttpUtil.V("util/brand/find_series_by_brand"),
					params,
					new ResultCallBack() {
						@Override
						public void onSuccess(String status, String result) {
							List<SeriesInfo> seriesArray = null;
							try {
								seriesArray = CarJsonParser.parseSeriesList(result);
								// Caching happens only when parsing succeeds; a thrown
								// JSONException skips both the put and the list.
								SharedCache.seriesMap.put(brandId, seriesArray);
							} catch (JSONException e) {
								// a parse failure leaves the list null and is reported below
							}

							series = seriesArray;
							if (series == null) {
								handler.obtainMessage(MSG_ERROR).sendToTarget();
								return;
							}
							// An empty list shows a toast and never opens the series drawer.
							if (series.size() == 0) {
								handler.obtainMessage(MSG_NO_SERIES).sendToTarget();
								return;
							}
							// The no-limit row (id -1) goes on a copy, e.g. 8 cached series show
							// as 9 rows with row 0 no-limit.
							if (enableNoLimit) {
								List<SeriesInfo> noLimitSeries = new ArrayList<>(Arrays.asList(new SeriesInfo[series.size()]));
								Collections.copy(noLimitSeries, series);
								series = noLimitSeries;
								SeriesInfo seriesInfo = new SeriesInfo();
								seriesInfo.setId(-1);
								seriesInfo.setSeriesGroupName("不限车系");
								seriesInfo.setName("不限车系");
								series.add(0, seriesInfo);
							}
							handler.obtainMessage(MSG_SERIES_READY).sendToTarget();
						}

						@Override
						public void onFailure(int statusCode, String strResponse, Throwable throwable, ProxyInfo proxyInfo) {
							handler.obtainMessage(MSG_ERROR).sendToTarget();
						}
					});
		} else {
			this.series = SharedCache.seriesMap.get(this.brandId);
			if (this.series == null) {
				this.handler.obtainMessage(MSG_ERROR).sendToTarget();
				return;
			}
			if (this.series.size() == 0) {
				this.handler.obtainMessage(MSG_NO_SERIES).sendToTarget();
				return;
			}
			if (this.enableNoLimit) {
				List<SeriesInfo> noLimitSerie = new ArrayList<SeriesInfo>(Arrays.asList(new SeriesInfo[this.series.size()]));
				Collections.copy(noLimitSerie, this.series);
				this.series = noLimitSerie;
				SeriesInfo info = new SeriesInfo();
				info.setId(-1);
				info.setSeriesGroupName("不限车系");
				info.setName("不限车系");
				this.series.add(0, info);
			}
			this.handler.obtainMessage(MSG_SERIES_READY).sendToTarget();
		}
	}

	/**
	 * The model drawer opens at once with the loading view shown; the list reappears in
	 * MSG_MODELS_READY.
	 */
	private void loadModels() {
		modelList.setVisibility(View.GONE);
		modelLoadingView.setVisibility(View.VISIBLE);

		drawerLayout.openDrawer(modelLayout);
		if (SharedCache.modelMap == null || SharedCache.modelMap.get(this.seriesId) == null) {
			Map<String, String> param = new HashMap<>();
			param.put("series", String.valueOf(this.seriesId));
			param.put("unlimited", "0");
			HttpUtil.post(
					"api/v286/util/series/find_model_by_series",
					param,
					new ResultCallBack() {
						@Override
						public void onSuccess(String status, String result) {
							ModelListInfo seriesModel = null;
							try {
								seriesModel = CarJsonParser.parseModelList(result);
							} catch (JSONException e) {
								// a parse failure leaves the info null and is reported below
							}
							// A null parse result is stored too; the null check on the next call
							// treats it as a miss and fetches again.
							SharedCache.modelMap.put(seriesId, seriesModel);
							modelListInfo = seriesModel;
							if (modelListInfo == null) {
								handler.obtainMessage(MSG_ERROR).sendToTarget();
								return;
							}
							if (modelListInfo.getModelInfos().size() == 0) {
								handler.obtainMessage(MSG_NO_MODELS).sendToTarget();
								return;
							}
							// A new ModelListInfo wraps the copied list with the no-limit model at
							// row 0 and shares the cached gear map, so the cached object is not
							// changed.
							if (enableNoLimit) {
								List<ModelInfo> noLimitModels = new ArrayList<>(Arrays.asList(new ModelInfo[modelListInfo.getModelInfos().size()]));
								Collections.copy(noLimitModels, modelListInfo.getModelInfos());
								ModelInfo info = new ModelInfo();
								info.setId(-1);
								info.setSimpleName("不限车型");
								info.setYear("不限车型");
								noLimitModels.add(0, info);

								ModelListInfo info2 = new ModelListInfo();
								info2.setModelInfos(noLimitModels);
								info2.setGearMap(modelListInfo.getGearMap());
								modelListInfo = info2;
							}
							// The ready message is delivered 300 ms later instead of at once.
							handler.sendEmptyMessageDelayed(MSG_MODELS_READY, 300);
						}

						@Override
						public void onFailure(int statusCode, String strResponse, Throwable throwable, ProxyInfo proxyInfo) {
							handler.obtainMessage(MSG_ERROR).sendToTarget();
						}
					});
		} else {
			// The cached path mirrors the network path: null means error, empty means a no-models
			// toast, then the optional no-limit row.
			this.modelListInfo = SharedCache.modelMap.get(this.seriesId);
			if (this.modelListInfo == null) {
				this.handler.obtainMessage(MSG_ERROR).sendToTarget();
				return;
			}
			if (this.modelListInfo.getModelInfos().size() == 0) {
				this.handler.obtainMessage(MSG_NO_MODELS).sendToTarget();
				return;
			}
			if (this.enableNoLimit) {
				List<ModelInfo> noLimitModel = new ArrayList<>(Arrays.asList(new ModelInfo[this.modelListInfo.getModelInfos().size()]));
				Collections.copy(noLimitModel, this.modelListInfo.getModelInfos());
				ModelInfo modelInfo = new ModelInfo();
				modelInfo.setId(-1);
				modelInfo.setSimpleName("不限车型");
				modelInfo.setYear("不限车型");
				noLimitModel.add(0, modelInfo);

				ModelListInfo modelListInfo1 = new ModelListInfo();
				modelListInfo1.setModelInfos(noLimitModel);
				modelListInfo1.setGearMap(this.modelListInfo.getGearMap());
				this.modelListInfo = modelListInfo1;
			}
			this.handler.sendEmptyMessageDelayed(MSG_MODELS_READY, 300);
		}
	}

	/**
	 * The parameter holds the label returned under "noLimit": the brand name or the series name,
	 * depending on where the pick stopped. modelSelectListener must already be set.
	 */
	private void returnNoLimitResult(String initial) {
		loadingDialog.dismiss();

		Map<String, Serializable> dataMap = new HashMap<>();
		dataMap.put("brandId", brandId);
		dataMap.put("brandName", brandName);
		dataMap.put("seriesId", seriesId);
		dataMap.put("series_name", seriesName);
		dataMap.put("noLimit", initial);
		modelSelectListener.setModel(dataMap);
	}

	class NoopRunnable implements Runnable {

		@Override
		public void run() {
		}

	}

	/**
	 * Selects a brand from outside: the list scrolls to it, and after 100 ms the row is
	 * highlighted and the series panel is loaded. The brand list adapter must already be set.
	 */
	public void selectBrand(BrandInfo brandInfo) {
		brandId = brandInfo.getId();
		brandName = brandInfo.getName();
		final BrandListAdapter brandsAdapter = (BrandListAdapter) brandList.getAdapter();
		int position = brandsAdapter.getBrandPosition(brandId);
		brandList.setSelection(position);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				brandsAdapter.setSelectedPosition(position);
				brandsAdapter.notifyDataSetChanged();
				loadingDialog.setMessage("加载车系中");
				loadingDialog.show();

				SeriesListAdapter seriesAdapter = (SeriesListAdapter) seriesList.getAdapter();
				if (seriesAdapter != null) {
					seriesAdapter.clear();
				}

				openSeriesPanel();
			}
		}, 100);
	}

	/**
	 * If models are open, closeMore makes their close also close the series drawer; otherwise only
	 * the series drawer closes.
	 */
	public void collapseOpenPanels() {
		if (isOpen(modelLayout)) {
			drawerLayout.setCloseMore(true);
			drawerLayout.closeDrawer(modelLayout);
		} else if (isOpen(seriesLayout)) {
			drawerLayout.closeDrawer(seriesLayout);
		}
	}

	/**
	 * Reads the keys "brand", "series", "brandName" and "series_name". At level 2 a positive
	 * series id returns at once with no UI. A brand id of 0 or below does nothing, and neither
	 * does a brand list that has not loaded yet.
	 */
	public void restoreSelection(Map<String, String> defaultData) {
		brandId = CommonUtil.toInt((Object) defaultData.get("brand"));
		seriesId = CommonUtil.toInt((Object) defaultData.get("series"));
		brandName = defaultData.get("brandName");
		seriesName = defaultData.get("series_name");

		if (carSelectLevel == 2 && seriesId > 0) {
			returnNoLimitResult(seriesName);
			return;
		}

		if (brandId <= 0) {
			return;
		}

		collapseOpenPanels();
		final BrandListAdapter adapter = (BrandListAdapter) brandList.getAdapter();
		if (adapter == null) {
			return;
		}
		int p = adapter.getBrandPosition(this.brandId);
		if (p == -1) {
			showToast("该品牌不支持");
			return;
		}
		// Each step is posted to a later pass of the message loop: scroll to the brand, then
		// highlight it and load series. Example: brand 5 and series 42 at level 3 end with models
		// for series 42.
		new Handler().post(() -> scrollToBrand(adapter, p));
	}

	private void scrollToBrand(BrandListAdapter adapter, int p) {
		// brandName is taken from the list row, replacing the value from the restore map.
		this.brandName = ((BrandInfo) adapter.getItem(p)).getName();
		brandList.setSelection(p);
		new Handler().post(() -> chooseBrand(adapter, p));
	}

	private void chooseBrand(BrandListAdapter adapter, int p) {
		adapter.setSelectedPosition(p);
		adapter.notifyDataSetChanged();
		loadingDialog.setMessage("加载车系中");
		loadingDialog.show();
		SeriesListAdapter seriesAdapter = (SeriesListAdapter) seriesList.getAdapter();
		if (seriesAdapter != null) {
			seriesAdapter.clear();
		}
		// Only a positive saved series id arms the delayed series selection in MSG_SERIES_READY.
		if (seriesId > 0) {
			pendingSeriesSelect = true;
		}
		openSeriesPanel();
	}

	public void setModelSelectListener(CarSelectCallback modelSelectListener) {
		this.modelSelectListener = modelSelectListener;
	}

	private void showToast(String message) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		ToastUtil2.show(activity, message);
	}

	/**
	 * Clears only the selection fields; adapters, highlights and drawers are left as they are.
	 */
	public void resetSelection() {
		brandId = 0;
		brandName = "";
		seriesId = 0;
		seriesName = "";
	}

	@Override
	public void onStop() {
		super.onStop();
		// loadingDialog is null only if onCreateView never ran.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
