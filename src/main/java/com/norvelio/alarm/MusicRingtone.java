package com.norvelio.alarm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvelio.stopwatch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicRingtone extends Activity {

	private String TAG = "MusicRingtone" ;

    private ListView listView = null;           //음악 종류 보여주는 리스트뷰

    Button ok= null;                            //확인 버튼
    Button cancel = null;                       //취소 버튼

    LinearLayout music_title = null;            //음악 제목
    EditText music_title_search = null;         //음악 타이틀 검색

//음악 *******************************************************************************

	private AudioManager mAudioManager = null;		// 오디오 매니저 접근을 위한 서비스
	private ContentResolver resolver;
	private MediaPlayer mMediaPlayer = null;		// 음악 재생용 미디어 플레이어
	private int nMax = 0;												// 알람 스트림 최대 음량
	private int resetVolume = 0;								// 오디오 매니저의 볼륨을 저장

    private String requestCode = "";

    /**
     * The key is the row position in the list currently shown and the value is that row's _ID.
     * Each query rewrites keys from 0 upward, and keys past the new row count keep their earlier
     * values.
     */
    public HashMap<Integer, String> music_uri = new HashMap<Integer, String>();         //음악 uri 값
    private String music_tone = "";                                                     //수정하는 경우 인텐트로 값이 들어온다.

	private int position_value = -1;

	Context mContext ;

	/**
	 * Column 2 is a quoted string literal, so every row returns the base content URI as text, and
	 * rington_uri builds each row's full URI from it.
	 */
	private final String[] INTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE,
		"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
		MediaStore.Audio.Media.TITLE_KEY,
	};
	private final String[] EXTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE,
		"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
		MediaStore.Audio.Media.TITLE_KEY,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        Intent load_intent = getIntent();

        music_tone = load_intent.getStringExtra("music_tone");

        Log.d(TAG,"music_tone : "+ music_tone);

		setContentView(R.layout.music_ringtone_list);
		
		  resolver = getContentResolver();
		  mContext = this;
		  mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		  resetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);		// 현재 사운드 볼륨 저장
	
  //음악 리스트 ////////////////////////////////////////////////////////////////////////
        music_title = (LinearLayout)findViewById(R.id.music_title);
        music_title_search = (EditText)findViewById(R.id.music_title_search);                   //음악제목 검색
        music_title_search.addTextChangedListener(textWatcher);

		    artists = getArtists();

        // ArrayAdapter : 문자열을 화면에 띄우기 위한 収. ArrayList를 실제 뷰로 생성해주는 Adapter
        arrayAdater = new ArrayAdapter<String>( this,
                android.R.layout.simple_list_item_single_choice ,
                //Android에서 기본적으로 제공하는 Layout 파일
                artists);
        listView = (ListView)findViewById(R.id.ringtone_mp3_type);                //ListView객체 생성
        listView.setAdapter(arrayAdater);                                      //리스트뷰에 arrayAdapter를 연결

        // The search box is shown only when the external list holds more than 10 titles.
        if(listView.getCount() > 10)
    		{
    	        music_title.setVisibility(View.VISIBLE);   //음악 검색 부분
    		}
        else
	         {
	            music_title.setVisibility(View.GONE);
	         }

        if(music_tone != null && music_tone.equals("")!= true)        //수정하는경우 인텐트로 값이 들어온다.
        {
            Log.d(TAG, "music_tone : "+ music_tone);
        	rington_uri(music_tone);                        //위치값 알아오기
        }

        // The row is checked only when the incoming URI was found among the external audio rows.
        if(position_value != -1) { //수정때문에 값이 들어왔다면 -1 일경우는 값이 아니다.
        	Log.d(TAG, "position_value1 : "+ position_value);
            listView.setItemChecked(position_value, true);
        }
        Log.d(TAG, "position_value2 : "+ position_value);

        listView.setOnItemClickListener(musicOnItemClickListener);

        ok = (Button) findViewById(R.id.okBtn);

        ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = getIntent();

                // requestCode stays empty until a row is clicked. In that case the incoming
                // music_tone is returned unchanged, and with neither set the result is an empty
                // string.
                if( music_tone != null && music_tone.equals("")!= true ) {
				    if(requestCode.equals("")) { //한번도 음악을 들은적이 없다면 uri 값을 가져가자.
					    requestCode = music_tone;
				    }	
			    }
				
		        intent.putExtra("music_alarm",requestCode);
		        setResult(RESULT_OK, intent);
		        // Playback is stopped before finishing so the looping preview does not keep
		        // sounding after the screen closes.
		        releaseAlarm();
		        finish();
			}
		});
        cancel = (Button) findViewById(R.id.cancelBtn);

        // No result is set here, so the caller receives RESULT_CANCELED.
        cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				releaseAlarm();
				finish();
			}
		});
	}

    ArrayAdapter<String> arrayAdater;
    
    // 음악 검색 //////////////////////////////////////////////////////////

    List<String> artists;
    AdapterView.OnItemClickListener musicOnItemClickListener = new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Both lines build the same URI. requestCode therefore always holds the
                        // last clicked row's URI, which the OK button returns.
                        playMusic(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" +music_uri.get(position));    //음악 재생
                        requestCode = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" +music_uri.get(position);   //선택한 음악 uri 저장

                    }
    }; 

    TextWatcher textWatcher = new TextWatcher() {

                    public void afterTextChanged( Editable s ) {

                        // Each text change runs a new query and attaches a fresh adapter built
                        // from its results.
                        artists = getArtists(s.toString().trim());
                        
                        arrayAdater = null;                                          //초기화
                        listView = null;                                          //초기화

                        arrayAdater = new ArrayAdapter<String>( mContext,
                            android.R.layout.simple_list_item_single_choice ,artists );  //데이터 표시.
                            listView = (ListView)findViewById(R.id.ringtone_mp3_type);          //listView로 연결
                            
                            listView.setAdapter( arrayAdater);                              //연결
                            arrayAdater.notifyDataSetChanged();

                    }

                    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
                    }

                    public void onTextChanged( CharSequence s, int start, int before, int count ) {
                    }
    };

    public List<String> getArtists() {

        List<String> names = new ArrayList<String>();			//리스트 생성
        //SD카드에 있음 파일들만 긁어오는거니깐 SD카드에서 긁어온 이름적어줌.
        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION };

        // 쿼리 요청(필터링을 위해서 Selection필요)
        Cursor audioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);

        if (audioCursor != null) {
            if (audioCursor.moveToFirst()) {

                int musicUri = audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);          //uri 값 얻어오기
                int colIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int intIndex = 0;

                do
                {
                    music_uri.put(intIndex, audioCursor.getString(musicUri));                //uri 값 저장
                    String artistName = audioCursor.getString(colIndex);
                    names.add(artistName);											//데이타(음악이름) 추가
                     intIndex++;
                }
                while (audioCursor.moveToNext());
            }
                audioCursor.close();
            }
        return names;

    }

    public List<String> getArtists(String Name) {

        String selection;
        List<String> names = new ArrayList<String>();

        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION };

        selection = MediaStore.Audio.Media.TITLE + " like ?";

        // 쿼리 요청
        Cursor audioCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, selection, new String[] { "%" + Name + "%" }, null);

        if (audioCursor != null) {

            if (audioCursor.moveToFirst()) {

                int musicUri = audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int colIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int intIndex = 0;

                do
                {
                    // Keys restart at 0 so that a filtered list's positions map to the _IDs of the
                    // filtered rows, not the full list.
                    music_uri.put(intIndex, audioCursor.getString(musicUri));				//uri 값 저장
                    String artistName = audioCursor.getString(colIndex);
                    names.add(artistName);												//데이터 추가
                    intIndex++;
                } while (audioCursor.moveToNext());

            }

            audioCursor.close();

        }
            return names;
    }

	//음악**************************************************************************************
	
	@Override
	  protected void onUserLeaveHint() {
	     super.onUserLeaveHint();

	     Log.e(TAG, "===KEYCODE_HOMEKEY===");
	     // Pressing home leaves the activity running, so the preview is stopped here.
	     releaseAlarm();

	  }

	@Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {

	     switch(keyCode){
	     case KeyEvent.KEYCODE_BACK:          //키 이벤트 중 하나로 백버튼
	        Log.e(TAG, "===KEYCODE_BACK===");
	        // Playback is released before super handles the key, which closes the activity.
	        releaseAlarm();
	        break;

	     }

	     return super.onKeyUp(keyCode, event);
	  }

	void rington_uri(String ringtone){
		Cursor ring = null;
		try{
			Log.d(TAG,"ringtone : "+ringtone);
			int row = 0;

			ring = resolver.query(
				    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,        //관련된 column값을 올려주기
				    EXTERNAL_COLUMNS,                                            //프로젝션 파라미터 부분
				    "",                                          //셀렉션 파라미터 부분 쿼리를 날리도록 한다.(FILTER)
				    null,                                    //전달사항
				    null);                                                    //목록(getArtists)과 같은 기본 정렬
			if(ring != null && ring.moveToFirst()){                                                         //첫 번째 row에 위치하도록 한다.
				do{
					// Builds "<base URI>/<_ID>"; for _ID 42 this is the external audio URI
					// followed by "/42". This is the same form that the click listener stores in
					// requestCode.
					Uri ret = ContentUris.withAppendedId(Uri.parse(ring.getString(2)),                      //외부주소
					ring.getLong(0));                                               //알람 음악 ui 값
					// The comparison ignores case. position_value is the index of the first
					// matching row in this query, which uses the list's own default order, and it
					// stays -1 if no row matches or the query throws.
					if(ret.toString().equalsIgnoreCase(ringtone)){
						Log.d(TAG,"ring.getString(q) : "+ring.getColumnIndex(MediaStore.Audio.Media._ID));
						position_value = row;
						break;
					}
					row++;
				}while(ring.moveToNext());
			}
		    
		}catch(Exception e){
			Log.e(TAG,"e //: "+e);
		}
		finally{
		    if(ring != null){
		    	ring.close();
		    }
		}
	}

	public void playMusic(String uri) {		// 음악 플레이

		// The previous player is stopped and released but not nulled, because it is replaced
		// immediately below.
		releaseWaitAlarm();

	     // AudioManager extends Object
	     // 오디오, 비디오의 재생, 중지, 볼륨값을 모니터링하는 class
	     // 오디오 매니저 접근을 위한 서비스
	     // java.lang.Object -> android.media.AudioManager
	     //
	     // AudioManager extends Object
	     // Provides access to volume and ringer mode control.(볼륨과 모드 객체)
	     nMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
																// STREAM_ALARM = 4
	     // final int streamType, final int index, final int flags
	     // - 지정한 스트림의 볼륨값을 설정함.(STREAM_ALARM)
	     mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, nMax, 0);

	     mMediaPlayer = new MediaPlayer();									// 음향 미디어 객체
	     boolean prepared = false;
	     // Sets the source as a content Uri.
	     try {
	          mMediaPlayer.setDataSource(this, Uri.parse(uri));
	          if (mMediaPlayer != null) {
	               // Sets the audio stream type for this MediaPlayer.
	               // STREAM_ALARM = 4;    // Adjust alarm volume.(볼륨세팅)
	               mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	               // Sets the player to be looping or non-looping.(파일을 계속 반복적으로 재생하도록 함.)
	               mMediaPlayer.setLooping(true);
	               // Sets the volume on this player.
	               // This API is recommended for balancing the output of audio streams
	               // within an application. Unless you are writing an application to
	               // control user settings, this API should be used in preference to
	               // AudioManager.setStreamVolume() which sets the volume of ALL streams of
	               // a particular type. Note that the passed volume values are raw scalars.
	               // UI controls should be scaled logarithmically.볼륨조절
	               float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) / (float) nMax;
	               mMediaPlayer.setVolume(volume, volume);

				   mMediaPlayer.prepare();
				   prepared = true;
	          }
	     } catch (IllegalArgumentException e1) {
	          Log.e(TAG, "e1 : " + e1);
	     } catch (SecurityException e1) {
	          Log.e(TAG, "e1 : " + e1);
	     } catch (IllegalStateException e1) {
	          Log.e(TAG, "e1 : " + e1);
	     } catch (IOException e1) {
	          Log.e(TAG, "e1 : " + e1);
	     }

	     // start() runs only when prepare succeeded; after a failure the catches only log the error
	     // and the unprepared player is released with the next pick or on leaving.
	     if (mMediaPlayer != null && prepared) {
	         mMediaPlayer.start();								// 스테이트 체크하고 에러처리 필요
	    }
	}

	private void releaseWaitAlarm() {
	     // 실행중인 알람 해제.
	     if (mMediaPlayer != null) {
	          mMediaPlayer.stop();
	          mMediaPlayer.release();
	     }
	}

	private void releaseAlarm() {
	     if (mMediaPlayer != null) {
	          mMediaPlayer.stop();
	          mMediaPlayer.release();
	          // The reference is nulled so that later calls from OK, cancel, back or home do
	          // nothing.
	          mMediaPlayer = null;
	          // The preview raised the alarm stream to its maximum; the volume saved in onCreate
	          // is put back.
	          mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
	     }

	}

	@Override
	protected void onDestroy() {
		// A screen destroyed without OK, cancel, back or home (rotation, the system) stops the
		// preview too.
		releaseAlarm();
		super.onDestroy();
	}
}
