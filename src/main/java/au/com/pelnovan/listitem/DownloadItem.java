/*
 * Describes one file to fetch: its server path, file name, owning table, primary key and an
 * optional S3 URL. equals matches two items on the first four values, ignoring case.
 */
package au.com.pelnovan.listitem;

public class DownloadItem {

	private String tripName;
	private String documentCategory;
	private String serverPath;
	private String fileName;
	private String tableName;
	private String primaryKey;
	private boolean isImage = false;
	/**
	 * Starts empty; the five-argument constructor replaces it with the value given.
	 */
	private String s3Url="";

	public DownloadItem() {



	}

	/**
	 * Leaves tripName and documentCategory null and isImage false.
	 */
	public DownloadItem(String serverPath, String fileName, String tableName, String primaryKey,String s3Url) {
		this.serverPath = serverPath;
		this.fileName = fileName;
		this.tableName = tableName;
		this.primaryKey = primaryKey;
		this.s3Url = s3Url;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	public String getDocumentCategory() {
		return documentCategory;
	}

	public void setDocumentCategory(String documentCategory) {
		this.documentCategory = documentCategory;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public String toString() {
		// tripName, documentCategory and isImage are not part of this text.
		return String.format("serverPath: %s, fileName: %s, tableName: %s, primaryKey: %s, s3Url: %s", serverPath, fileName, tableName, primaryKey, s3Url);
	}

	/**
	 * The parameter type is DownloadItem, so this overloads equals(Object) rather than overriding
	 * it. It ignores s3Url, tripName and documentCategory. "/a/B.pdf" matches "/A/b.PDF". Any of
	 * the four compared fields being null on this item throws NullPointerException.
	 */
	public boolean equals(DownloadItem downloadItem) {
		 return (this.serverPath.equalsIgnoreCase(downloadItem.serverPath) 
			   && this.fileName.equalsIgnoreCase(downloadItem.fileName)
			   && this.tableName.equalsIgnoreCase(downloadItem.tableName)
			   && this.primaryKey.equalsIgnoreCase(downloadItem.primaryKey));
	}

	public boolean isImage() {
		return isImage;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}

	public String getS3Url() {
		return s3Url;
	}

	public void setS3Url(String s3Url) {
		this.s3Url = s3Url;
	}
}
