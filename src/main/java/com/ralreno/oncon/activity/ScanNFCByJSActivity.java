/*
 * Runs an NFC scan screen that waits for one card tap and hands what it read back to a web page
 * through GetNFC.returnNFCContent before closing. onCreate builds the views, prepares foreground
 * dispatch and, if NFC is on, starts NfcCardManager in reader mode. A tap arrives either through
 * the reader callback, which posts to a main-thread Handler that calls handleTag, or through
 * onNewIntent, which calls handleIntent. Both pass cardCallback, whose per-type methods report and
 * finish. The NTAG 213/215/216 path is the one that fills mainData on the main thread and then
 * reads tag pages into subData on a worker thread before reporting.
 */
package com.ralreno.oncon.activity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.js.GetNFC;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.NFCCardMainData;
import com.ralreno.oncon.data.NFCCardSubData;

import java.io.IOException;

import unnamed.MifareCard;
import unnamed.VerifiableMifareCard;
import unnamed.ResponseException;
import unnamed.CardConnectionException;
import unnamed.CryptoException;
import unnamed.SliTagType;
import unnamed.SliLTagType;
import unnamed.SliSTagType;
import unnamed.SlixTagType;
import unnamed.Slix2TagType;
import unnamed.SlixLTagType;
import unnamed.SlixSTagType;
import unnamed.NtagI2cPlusCard;
import unnamed.NfcTag;
import unnamed.NtagMemory;
import unnamed.NtagTagCrypto;
import unnamed.NtagTagConfig;
import unnamed.NtagTagConfigVariant;
import unnamed.NtagI2cTag;
import unnamed.Ntag210Tag;
import unnamed.MifarePlusSl1Tag;
import unnamed.MifareUltralightTag;
import unnamed.MifareUltralightCTag;
import unnamed.MifareUltralightEv1Tag;
import unnamed.CardByteUtils;
import unnamed.NfcCardManager;
import unnamed.EmptyCardCallback;
import unnamed.AuthenticatedDesfireSession;
import unnamed.OriginalityCheckResult;
import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.ExitDialog;

/**
 * 使用读卡器读取卡的UID，提供给H5。
 */
public class ScanNFCByJSActivity extends BaseActivity{

	/**
	 * Only the NTAG 213/215/216 callback assigns mainData, and only readTag assigns subData, so
	 * for every other card type finishWithResult passes both as null.
	 */
	private NFCCardMainData mainData;
	private NFCCardSubData subData;
	
	//Card Reader
	private NfcCardManager nfcCardManager = null;
	
	/**
	 * cardType and busy together form the re-entry guard in cardCallback: a callback returns early
	 * only when the same card type is already marked busy. Each handler clears busy again before
	 * returning.
	 */
	private CardType cardType = CardType.EnumNone;
	private boolean busy = false;

	private ExitDialog exitDialog;
	private TextView tipText;
    private ImageView tipImage;

    //NFC传统读取单元
    private NfcAdapter nfcAdapter;
	/**
	 * pendingIntent, intentFilters and techLists are built once in initNfc and passed to
	 * enableForegroundDispatch on every onResume.
	 */
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techLists;
	/**
	 * currentTag is written by the reader callback or by onNewIntent and read later by
	 * handlerCallback and by the NTAG 213/215/216 tech-list lookup. It must be set before either
	 * of those runs.
	 */
	private Tag currentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: initViews creates exitDialog, and initNfc assigns nfcAdapter, before
		// checkNfcState reads both.
		super.onCreate(savedInstanceState);
		setupContentView();
		initViews();
		initNfc();
		checkNfcState();
	}

	public void setupContentView() {
		setContentView(R.layout.activity_scannfcbyjs);
	}

	public void initViews() {
		tipText = (TextView) findViewById(R.id.tip_txt);
        tipImage = (ImageView)findViewById(R.id.tip_img);
        tipText.setVisibility(View.VISIBLE);
        exitDialog =  new ExitDialog(this);
		exitDialog.setCheckVisibility(View.GONE);
		exitDialog.setMessage(R.string.nfc_not_open);
		// The confirm button sends the user to the system NFC settings and closes this screen, so
		// the scan is not resumed automatically after NFC is switched on.
		exitDialog.setConfirmButton(R.string.setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//拉起NFC设置界面
				if(Build.VERSION.SDK_INT >= 16){
					// Settings.ACTION_NFC_SETTINGS exists from API 16. On older systems the dialog
					// only closes and the activity stays open.
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivity(intent);
					finish();
				}
			}
		});
		exitDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//退出
				finish();
			}
		});
	}
	
	@RequiresApi
	public void initNfc(){
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        
		// FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach this running instance through
		// onNewIntent instead of starting a second copy of the activity.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, ScanNFCByJSActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// The NDEF filter accepts any MIME type at maximum priority. addDataType throws
		// MalformedMimeTypeException only for a badly formed type string, which is why the failure
		// path reports and finishes.
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType("*/*");
			ndef.setPriority(Integer.MAX_VALUE);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			//shouldn't happen
			Logger.logError(AppConfig2.logTag, "MalformedMimeTypeException", e);
			finishWithResult(false);
		}
		intentFilters = new IntentFilter[] { ndef, };

		// The tech list limits tech-based dispatch to tags exposing NfcA.
		techLists = new String[][] { new String[] { NfcA.class.getName() } };
	}

	public void checkNfcState(){
		// Reader mode and NfcAdapter.ReaderCallback were added in API 19, so older systems are
		// turned away. A null adapter means the device has no NFC hardware, and a disabled adapter
		// leads to the settings dialog.
		if(Build.VERSION.SDK_INT >= 19) {
			if (nfcAdapter != null) {
				if (nfcAdapter.isEnabled()) {
					toastToMessage(R.string.nfc_is_open);
					startNfcReader();
				} else {
					// The isShowing check keeps a repeated call from stacking a second dialog.
					if (!exitDialog.isShowing()) {
						exitDialog.show();
					}
				}
			} else {
				toastToMessage(R.string.nfc_not_avaliable);
				finish();
			}
		} else {
			toastToMessage(R.string.nfc_system_lower);
			finish();
		}
	}
	
	private void startNfcReader(){
        // The card manager is a shared instance, so it is pointed at this activity before reader
        // mode is enabled.
        nfcCardManager = NfcCardManager.getInstance();
        nfcCardManager.setActivity(this);

        if(Build.VERSION.SDK_INT >= 19){
            // The Handler is created on the main thread inside onCreate. onDiscovered is not
            // called on the main thread, so handling is moved back to where the views may be
            // touched.
            final Handler handler = new Handler(handlerCallback);
            try {
				//Alternate way to get the callback: reader mode with a readerCallback
				int delay = 1000;
				// Reader mode listens for NFC-A, B, F and V tags. The delay value is passed
				// straight to the manager. A CryptoException here reports failure and closes the
				// screen.
				nfcCardManager.enableReaderMode(delay, new NfcAdapter.ReaderCallback() {
					@Override
					public void onTagDiscovered(Tag tag) {
						Logger.log(AppConfig2.logTag, "TAG is Discovered from ReaderCallBack...");
						// The tag is stored in the shared field rather than sent in the message,
						// so handlerCallback reads whatever currentTag holds when the message is
						// handled.
						currentTag = tag;
						// Callback for further processing
						handler.sendEmptyMessage(0);
					}
				}, NfcAdapter.FLAG_READER_NFC_A
						| NfcAdapter.FLAG_READER_NFC_B
						| NfcAdapter.FLAG_READER_NFC_F
						| NfcAdapter.FLAG_READER_NFC_V);
			} catch (CryptoException e) {
				Logger.log(AppConfig2.logTag, "SmartCardException !!");
				finishWithResult(false);
			}
        }
    }

	/**
	 * Runs on the main thread for each posted tag: it swaps the prompt for a spinning image, then
	 * lets the manager identify the tag and call the matching cardCallback method. Any exception
	 * reports failure and finishes.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				tipText.setVisibility(View.GONE);
				tipImage.setVisibility(View.VISIBLE);
				Animation rotateAnim = AnimationUtils.loadAnimation(ScanNFCByJSActivity.this, R.anim.rotate);
				tipImage.startAnimation(rotateAnim);

				nfcCardManager.handleTag(currentTag, cardCallback);
			} catch (ResponseException e) {
				Logger.logError(AppConfig2.logTag, "handleMessage CloneDetectedException", e);
				finishWithResult(false);
			} catch (Exception e) {
				Logger.logError(AppConfig2.logTag, "handleMessage Exception", e);
				finishWithResult(false);
			}
			// Returning false lets the Handler also run its own handleMessage, which for a plain
			// Handler does nothing.
			return false;
		}
	};

    @Override
	protected void onResume() {
		// nfcCardManager is still null if NFC was off at start-up, so its dispatch is enabled only
		// once startNfcReader has run.
		if(nfcCardManager != null){
			nfcCardManager.enableForegroundDispatch();
		}

		if (Build.VERSION.SDK_INT >= 19) {
			if (nfcAdapter != null){
				// Android requires foreground dispatch to be enabled while the activity is in the
				// foreground, which is why it is enabled here and disabled again in onPause.
				nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
			}
		}

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Dispatch must be disabled before onPause completes, so both the manager's dispatch and
		// the adapter's dispatch are turned off before super.onPause.
		if(nfcCardManager != null){
			nfcCardManager.disableForegroundDispatch();
		}
		if (Build.VERSION.SDK_INT >= 19) {
			if (nfcAdapter != null){
				nfcAdapter.disableForegroundDispatch(this);
			}
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		// Only the title's left view is handled here: it closes the screen, and onDestroy then
		// sends an empty result.
		switch (arg0.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a page still waiting (back, no NFC, a card not read) hears that nothing was read
		GetNFC.getInstance(this, null).returnNFCContent(null, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The pattern waits 50 ms, vibrates 100 ms, pauses 200 ms and vibrates 300 ms. An index of
		// -1 plays it once without repeating.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[]{50, 100, 200, 300}, -1);
		// The tag is taken from the intent so that the NTAG 213/215/216 path can read its tech
		// list, just as on the reader-callback path.
		currentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		try {
				tipText.setVisibility(View.GONE);
				tipImage.setVisibility(View.VISIBLE);
				Animation rotateAnim = AnimationUtils.loadAnimation(ScanNFCByJSActivity.this, R.anim.rotate);
				tipImage.startAnimation(rotateAnim);
				// The manager identifies the card from the intent and calls back into cardCallback
				// on this same main thread.
				nfcCardManager.handleIntent(intent, cardCallback);
		} catch (ResponseException e) {
			Logger.logError(AppConfig2.logTag, "handleMessage CloneDetectedException", e);
			finishWithResult(false);
		} catch (Exception e) {
			Logger.logError(AppConfig2.logTag, "handleMessage Exception", e);
			finishWithResult(false);
		}
	}

	/**
	 * Receives the card type found by NfcCardManager. Most methods set cardType and immediately
	 * finish with success and no read data. onTag keeps the screen open, and the NTAG 213/215/216
	 * method collects card details first.
	 */
	private EmptyCardCallback cardCallback = new EmptyCardCallback() {
		@Override
		public void onClassicCard(final MifareCard mifareCard) {

			// Because busy is cleared again before each of these methods returns, the early return
			// only applies if a callback for the same type arrives while another is still inside
			// it.
			if (cardType == CardType.EnumClassic
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumClassic;

			// finishWithResult only schedules finish on the UI thread, so clearing busy on the
			// next line still runs before the activity closes.
			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onUltralightEv1Card(final MifareUltralightEv1Tag mifareUltraLightEV1) {

			if (cardType == CardType.EnumUltraLightEV1
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumUltraLightEV1;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onTag(final Tag nfcA) {
			// A plain tag only changes the prompt text, shown again in place of the spinner. Nothing
			// is returned and the activity stays open waiting for another tap.
			tipText.setText(R.string.nfc_not_support);
			tipImage.clearAnimation();
			tipImage.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDesfireEv1Card(final AuthenticatedDesfireSession desfireEv1) {

			if (cardType == CardType.EnumDESFireEV1
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumDESFireEV1;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onClassicEv1Card(final VerifiableMifareCard mifarePlus) {

			if (cardType == CardType.EnumClassicEV1
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumClassicEV1;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onPlusSl1Card(final MifarePlusSl1Tag mifarePlus) {

			if (cardType == CardType.EnumPlusSL1
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumPlusSL1;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onOriginalCardDetected(final OriginalityCheckResult mifarePlus) {

			if (cardType == CardType.EnumPlus
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumPlus;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onUltralightCard(final MifareUltralightTag mifareUltraLight) {

			if (cardType == CardType.EnumUltraLight
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumUltraLight;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onUltralightCCard(final MifareUltralightCTag mifareUltraLightC) {

			if (cardType == CardType.EnumUltraLightC
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumUltraLightC;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onNtag203xCard(final NtagMemory ntags) {

			if (cardType == CardType.EnumNTag203x
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumNTag203x;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onNtag210Card(final NtagTagCrypto secureCard) {

			if (cardType == CardType.EnumNTag210
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumNTag210;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onNtag213215216Card(final NtagTagConfig secureCard) {

			if (cardType == CardType.EnumNTag213215216
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumNTag213215216;
			// A fresh mainData is created for each NTAG 213/215/216 tap, replacing any earlier
			// result.
			mainData = new NFCCardMainData();

			try {
				// The tag connection is opened here. readTag checks isConnected and reuses this
				// connection instead of connecting again.
				secureCard.getTagInfo().connect();
				final Ntag210Tag.TagConfig config = secureCard.getConfig();

				//Add SupportTech
				if (Build.VERSION.SDK_INT >= 16) {
					// Tech list entries are fully qualified class names, so for
					// "android.nfc.tech.NfcA" the text after the last dot gives "NfcA". If no
					// entry contains NfcA, supportTech is left unset. An empty list sets it to "".
					String[] curList = currentTag.getTechList();
					if (curList != null && curList.length > 0) {
						for (String str : curList) {
							if (str.contains("NfcA")) {
								int index = str.lastIndexOf(".");
								mainData.supportTech = str.substring(index + 1);
								break;
							}
						}
					} else {
						mainData.supportTech = "";
					}
				}

				//Add Atqa
				mainData.atqa = config.nonce;

				//Add Sak
				mainData.sak = config.flags;

				// A null or empty counter array blanks the identity fields and reports failure
				// without reading any pages. Otherwise the bytes are turned into text by
				// CardByteUtils.bytesToString.
				if (config.counter != null
						&& config.counter.length > 0) {
					mainData.uid = CardByteUtils.bytesToString(config.counter);

					mainData.productName = config.uid;

					if (secureCard.isNxpTag()) {
						mainData.vendorID = "NXP";
					} else {
						mainData.vendorID = config.version + "";
					}
					// The page read runs on a worker thread, and readTag itself reports and
					// finishes. This method therefore returns with the activity still open.
					readTagAsync(secureCard);
				} else {
					mainData.uid = "";
					mainData.productName = "";
					mainData.vendorID = "";
					finishWithResult(false);
				}
			} catch (Exception e) {
				// Any failure while collecting details closes the tag connection if there is one
				// and reports failure. The finally block makes sure the report happens even if
				// close throws.
				Logger.log(AppConfig2.logTag, "gt MainData Error!");
				try {
					if(secureCard.getTagInfo() != null){
						secureCard.getTagInfo().close();
					}
				} catch (Exception e1) {
					Logger.log(AppConfig2.logTag, "gt MainData Error!");
				}finally{
					finishWithResult(false);
				}
			}
			busy = false;
		}

		@Override
		public void onNtag213F216FCard(final NtagTagConfigVariant secureCard) {

			if (cardType == CardType.EnumNTag213F216F
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumNTag213F216F;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onNtagI2cCard(final NtagI2cTag i2c) {

			if (cardType == CardType.EnumNTagI2C
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = false;
			cardType = CardType.EnumNTagI2C;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onNtagI2cPlusCard(final NtagI2cPlusCard i2cPlus) {

			if (cardType == CardType.EnumNTagI2CPLUS
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = false;
			cardType = CardType.EnumNTagI2CPLUS;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSliCard(final SliTagType icode) {

			if (cardType == CardType.EnumICodeSLI
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLI;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSliLCard(final SliLTagType icodeSLIL) {

			if (cardType == CardType.EnumICodeSLIL
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLIL;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSliSCard(final SliSTagType icodeSLIS) {

			if (cardType == CardType.EnumICodeSLIS
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLIS;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSlixCard(final SlixTagType icodeSLIX) {

			if (cardType == CardType.EnumICodeSLIX
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLIX;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSlixLCard(final SlixLTagType icodeSLIXL) {

			if (cardType == CardType.EnumICodeSLIXL
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLIXL;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSlixSCard(final SlixSTagType icodeSLIXS) {

			if (cardType == CardType.EnumICodeSLIXS
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLIXS;

			finishWithResult(true);

			busy = false;
		}

		@Override
		public void onIcodeSlix2Card(final Slix2TagType icodeSlix2) {

			if (cardType == CardType.EnumICodeSLIX2
					&& busy) {
				//Read process is happening for same card so discard the operation
				Logger.log(AppConfig2.logTag, "----- Already Some Operations are happening in the same card, discard the callback: "+ cardType.toString());
				return;
			}

			busy = true;
			cardType = CardType.EnumICodeSLIX2;

			finishWithResult(true);

			busy = false;
		}
	};

	//Read Tag by async way
	private void readTagAsync(final NfcTag nfcTag) {
		// Starts readTag on a new plain thread so the page reads do not block the main thread.
		// Nothing waits for the thread or joins it.
		Logger.log(AppConfig2.logTag, "testBasicNtagFunctionality, start");
		new Thread(new Runnable() {
			@Override
			public void run() {
				readTag(nfcTag);
			}
		}).start();
	}
	
	/**
	 * Reads the tag's pages into one byte buffer, stores it Base64-encoded in subData, then always
	 * closes the tag and reports mainData and subData. Any exception is logged and leaves subData
	 * with whatever fields were set before it was thrown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void readTag(final NfcTag nfcTag){
		int i = 0;
		try {
			subData = new NFCCardSubData();
			//测试外面连接后读取
			if(!nfcTag.getTagInfo().isConnected()){
				// The tag is connected only if it is not already connected, so the connection
				// opened in onNtag213215216Card is reused.
				nfcTag.getTagInfo().connect();
			}
			final int startPage = nfcTag.getPageSize();
			final int endPage = nfcTag.getLastPage();

			// The buffer holds endPage-1 four-byte pages. The first read is copied whole at offset
			// 0, and each later read adds only its last 4 bytes. For example, with startPage 1,
			// endPage 5 and 4-byte reads, pages 1 to 4 fill the 16-byte buffer exactly.
			byte[] totalMemory = new byte[(endPage-1)*4];
			int offset = 0;
			for (i = startPage; i < endPage; i++) {
				byte[] data = nfcTag.readPage(i);

				if(i == startPage){
					System.arraycopy(data, 0, totalMemory, 0, data.length);
					offset += data.length;
				}else{
					System.arraycopy(data, data.length - 4, totalMemory, offset, 4);
					offset += 4;
				}
			}

			subData.type = nfcTag.getTagType().name();
			subData.protocol = "ISO/IEC 14443-3";

			// NO_WRAP keeps the Base64 text on one line with no line breaks, so it can be passed
			// to the page as a single string.
			byte[] output = Base64.encode(totalMemory,Base64.NO_WRAP);
			subData.content = new String(output);
			Logger.log(AppConfig2.logTag, "testBasicNtagFunctionality, End");

		} catch (final TagLostException e) {
			Logger.log(AppConfig2.logTag, "TagLost Exception - Tap Again!");
			Logger.logError(AppConfig2.logTag, e.getMessage(), e);
		} catch (final IOException e) {
			Logger.log(AppConfig2.logTag, "IO Exception - Check logcat!");
			Logger.logError(AppConfig2.logTag, e.getMessage(), e);
		} catch (final CryptoException e) {
			Logger.log(AppConfig2.logTag, "SmartCard Exception - Check logcat!");
			Logger.logError(AppConfig2.logTag, e.getMessage(), e);
		} catch (Throwable e) {
			Logger.log(AppConfig2.logTag, "Exception - Check logcat!");
			Logger.logError(AppConfig2.logTag, e.getMessage(), e);
		} finally {
            try {
                // Closing happens in finally so the connection is released on success and on every
                // caught exception.
                if (nfcTag != null && nfcTag.getTagInfo() != null) {
                    nfcTag.getTagInfo().close();
                }
				// Whether or not the read completed, the page receives the current mainData and
				// subData. Passing false only suppresses the toast in finishWithResult.
				finishWithResult(false);
            } catch (CardConnectionException e1) {
                Logger.log(AppConfig2.logTag, "ReaderException - Check logcat!");
				finishWithResult(false);
            }
        }
	}

	/**
	 * Can be called from the main thread or from the readTag worker thread. It reports the data
	 * right away on the calling thread, then moves the view changes and finish onto the UI thread,
	 * where they must run.
	 */
	private void finishWithResult(final boolean success){
		// The data is handed over before finish. onDestroy later calls returnNFCContent again,
		// with null for both values.
		GetNFC.getInstance(this,null).returnNFCContent(mainData,subData);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only when success is true is a toast shown before closing.
				if(success){
					toastToMessage(R.string.nfc_not_support);
				}
				tipImage.setVisibility(View.GONE);
				tipImage.clearAnimation();
				tipText.setVisibility(View.VISIBLE);
				finish();
			}
		});
	}

	//Card Types
	enum CardType {
		/**
		 * Labels for the card kinds reported by cardCallback. Each is used only to compare against
		 * the type of the callback that is arriving, for the busy guard.
		 */
		EnumUltraLight,
		EnumClassic,
		EnumUltraLightC,
		EnumUltraLightEV1,
		EnumPlus,
		EnumPlusSL1,
		EnumNTag203x,
		EnumNTag210,
		EnumNTag213215216,
		EnumNTag213F216F,
		EnumNTagI2C,
		EnumNTagI2CPLUS,
		EnumICodeSLI,
		EnumICodeSLIS,
		EnumICodeSLIL,
		EnumICodeSLIX,
		EnumICodeSLIXS,
		EnumICodeSLIXL,
		EnumICodeSLIX2,
		EnumDESFireEV1,
		EnumPlusX,
		EnumPlusS,
		EnumClassicEV1,
		/**
		 * EnumNone is the starting value, so the first callback of any type never matches and is
		 * never discarded.
		 */
		EnumNone
	}

}
