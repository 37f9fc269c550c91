/*
 * Shows a full-screen 3x3 grid of images scaled to fit the display, and plays sound clips when two
 * of its cells are tapped. Tapping onsa_x1_y0 plays a start clip and then loops a waiting clip.
 * Tapping onsa_x1_y2 stops that loop and, if a start was triggered, plays a change clip. bChange
 * is set on start and cleared when the change clip ends, so a second start is ignored until then.
 */
package jp.com.torranor;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class TorranorActivity extends Activity implements View.OnClickListener
{
	private ImageView imgOnsa;
	private ImageView imgChange;
	private MediaPlayer mp_start = null;
	private MediaPlayer mp_waiting = null;
	private MediaPlayer mp_change = null;
	private boolean bChange = false;

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // フルスクリーン化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // タイトルバーを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This follows requestWindowFeature because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.main);

        setLayout();
    }

    private void setLayout()
    {
    	// ディスプレイ情報を取得する
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// Viewから画像を上下左右に配置する。
    	// 元画像サイズは129 * 200なので、比率は維持する。
    	int nWidth = metrics.widthPixels / 3;
    	// Each cell is a third of the screen width, with the 129:200 ratio kept. For a 1080-pixel
    	// width: 360 wide, scale 2.79, 558 high.
    	float fCalc = nWidth / 129.0f;
    	int nHeight = (int) (200.0f * fCalc);
    	// If three rows of 558 (1674) exceed a 1500-pixel height, cells become 500 high and 322
    	// wide instead.
    	if (metrics.heightPixels < (nHeight * 3))
    	{
    		// 横幅基準では縦幅が足りないので、縦幅基準で計算する
    		nHeight = metrics.heightPixels / 3;
    		fCalc = nHeight / 200.0f;
    		nWidth = (int) (129.0f * fCalc);
    	}

    	// 縦・横を9分割し、画像を適用する
    	for (int i = 0; i < 3; i++)
    	{
    		for (int j = 0; j < 3; j++)
    		{
    	    	String strId = "onsa_x" + i + "_y" + j;
    	    	int resId = getResources().getIdentifier(strId, "id", getPackageName());
        	    ImageView img = (ImageView)findViewById(resId);
        	    img.getLayoutParams().height = nHeight;
        	    img.getLayoutParams().width = nWidth;
    		}
    	}

    	// onsa_x1_y0を取得し、クリックイベントを設定する
	    imgOnsa = (ImageView)findViewById(R.id.onsa_x1_y0);
	    imgOnsa.setClickable(true);
	    imgOnsa.setOnClickListener(this);

	    // onsa_x1_y2を取得し、クリックイベントを設定する
	    imgChange = (ImageView)findViewById(R.id.onsa_x1_y2);
	    imgChange.setClickable(true);
	    imgChange.setOnClickListener(this);
    }
    // ボタンが押された時
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.onsa_x1_y0:
				if (bChange == false)
				{
					bChange = true;

					// The waiting player is created up front so the start clip's completion
					// handler can begin the loop at once.
					mp_waiting = MediaPlayer.create(this, R.raw.waiting);
					mp_start = MediaPlayer.create(this, R.raw.start);
					mp_start.start();

					// 開始音声を再生し、その後にwaiting音声をループ再生させる
					mp_start.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							// mp_waiting may already be released and nulled if onsa_x1_y2 was
							// tapped before the start clip ended.
							if (mp_waiting != null) {
								mp_waiting.setLooping(true);
								mp_waiting.start();
							}
							mediaPlayer.release();
						}
					});
				}
				break;
    		case R.id.onsa_x1_y2:
    			if (mp_waiting != null)
    			{
    				mp_waiting.stop();
    				mp_waiting.release();
    				mp_waiting = null;
    			}
    			// The change clip plays only after a start; its completion clears bChange to allow
    			// the next start.
    			if (bChange == true)
    			{
	    			mp_change = MediaPlayer.create(this, R.raw.change);
	    			mp_change.start();
	    			// change音声が終わったタイミングで変身状態を解除する
	    			mp_change.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							bChange = false;
							mediaPlayer.release();
						}
					});
    			}
    			break;
    		default:
    			break;
		}
	}

	// 終了時にwaiting音声を止めて解放する
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mp_waiting != null)
		{
			mp_waiting.release();
			mp_waiting = null;
		}
	}
}
