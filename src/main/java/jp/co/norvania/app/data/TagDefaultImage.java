/*
 * Holds the image set for one tag type: paths for a list image and for ON and OFF images, the
 * matching Bitmaps once decoded, and a load-complete flag. Every field is set and read only
 * through plain accessors, so nothing here ties the flag to the Bitmaps; it changes only through
 * setbLoadComplete.
 */
package jp.co.norvania.app.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TagDefaultImage implements Serializable
{
	// リスト画像パス
	private String listImagePath;

	// ON画像パス
	private String onImagePath;

	// OFF画像パス
	private String offImagePath;

	// タグ種別id
	private long tagTypeId ;

	// ロード完了
	private boolean bLoadComplete;

	// リスト画像Bitmap
	private Bitmap listImageBitmap = null;

	// ON画像Bitmap
	private Bitmap onImageBitmap = null;

	// OFF画像Bitmap
	private Bitmap offImageBitmap = null;

	// getter Start
	public Bitmap getListImageBitmap()
	{
		// null until setListImageBitmap is called; the ON and OFF Bitmaps likewise stay null until
		// their setters run.
		return listImageBitmap;
	}

	public String getListImagePath()
	{
		return listImagePath;
	}

	public Bitmap getOffImageBitmap()
	{
		return offImageBitmap;
	}

	public String getOffImagePath()
	{
		return offImagePath;
	}

	public Bitmap getOnImageBitmap()
	{
		return onImageBitmap;
	}

	public String getOnImagePath()
	{
		return onImagePath;
	}

	public long getTagTypeId()
	{
		// 0 until setTagTypeId is called.
		return tagTypeId;
	}

	public boolean isbLoadComplete()
	{
		// false until setbLoadComplete(true) is called.
		return bLoadComplete;
	}
	// getter End

	// setter Start
	public void setListImageBitmap(Bitmap listImageBitmap)
	{
		this.listImageBitmap = listImageBitmap;
	}

	public void setListImagePath(String listImagPath)
	{
		this.listImagePath = listImagPath;
	}

	public void setOffImageBitmap(Bitmap offImageBitmap)
	{
		this.offImageBitmap = offImageBitmap;
	}

	public void setOffImagePath(String offImagePath)
	{
		this.offImagePath = offImagePath;
	}

	public void setOnImageBitmap(Bitmap onImageBitmap)
	{
		this.onImageBitmap = onImageBitmap;
	}

	public void setOnImagePath(String onImagePath)
	{
		this.onImagePath = onImagePath;
	}
	
	public void setTagTypeId(long tagTypeId)
	{
		this.tagTypeId = tagTypeId;
	}

	public void setbLoadComplete(boolean bLoadComplete)
	{
		this.bLoadComplete = bLoadComplete;
	}

	// setter End

}
