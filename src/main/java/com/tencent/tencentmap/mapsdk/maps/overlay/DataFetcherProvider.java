/*
 * Hands out the DataFetcher used for downloads, which is the caller-set fetcher when one is
 * present and a built-in fetcher otherwise. The built-in get and post go through NetworkClient and
 * wrap the whole response body in a ByteArrayInputStream. The ranged get opens its own
 * HttpURLConnection and streams the body, unzipping it when the server reports gzip.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DataFetcherProvider {
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static DataFetcherProvider instance = new DataFetcherProvider();
	
	private TencentMap.DataFetcher fetcher = null;
	private TencentMap.DataFetcher defaultFetcher = new TencentMap.DataFetcher() {
		
		@Override
		public InputStream get(String url) throws IOException {
			ByteArrayInputStream result = null;
			NetworkResponse response;
			// A thrown exception or a null response yields null instead of a stream.
			try {
				response = NetworkClient.get(url, "androidsdk");
				if( response == null ){
					return result;
				}
			} catch (Exception e) {
				return result;
			}
			
			byte[] data = response.data;
			
			result = new ByteArrayInputStream(data);
			return result;
		}

		@Override
		public InputStream post(String arg0, byte[] arg1) throws IOException {
			ByteArrayInputStream result = null;
			// Every failure inside the try ends in a null return rather than an exception.
			try {
				NetworkResponse response = NetworkClient.post(arg0, MapUtils.getUserAgent(), arg1, null);
				byte[] data = response.data;
				result = new ByteArrayInputStream(data);
			} catch (Exception e) {
				;
			}
			return result;
		}

		@Override
		public InputStream get(String url, int offset, int length) throws IOException {
			URL justifyUrl = new URL(url);
			HttpURLConnection pool = (HttpURLConnection)justifyUrl.openConnection(); 
			// Waits up to 15 seconds to connect and up to 45 seconds on each read.
			pool.setConnectTimeout(15000);
			pool.setReadTimeout(45000);
			pool.setRequestMethod("GET");
			pool.setDoInput(true);
			pool.setUseCaches(false);
			pool.setRequestProperty("User-Agent", "androidsdk");
			
			// The range ends at offset + length - 1: offset 100, length 200 asks
			// for bytes 100 to 299, which is 200 bytes.
			pool.setRequestProperty("Range", "bytes=" + offset + "-" + ((long) offset + length - 1));
			pool.setRequestProperty("Accept-Encoding", "gzip");
			
			pool.connect();
			
			InputStream is = null;
			String contentEncoding = pool.getHeaderField("Content-Encoding");
			// The header check ignores case, and a missing header means the raw stream is
			// returned.
			boolean gzip = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
			if(gzip){
			    is = new GZIPInputStream(pool.getInputStream()); 
			}
			else{
			    is = pool.getInputStream();
			}
			// The caller owns the returned stream and must close it.
			return is;
		}
	};
	
	public final static DataFetcherProvider getInstance(){
		return instance;
	}
	
	public TencentMap.DataFetcher getFetcher(){
		// Passing null to setFetcher brings back the built-in fetcher.
		return this.fetcher == null ? defaultFetcher : fetcher;
	}
	
	public void setFetcher(TencentMap.DataFetcher fetcher){
		this.fetcher = fetcher;
	}
}
