// Stands in for the host editor: a list that the editor's UI shows.
package ly.img.android.pesdk.utils

class DataSourceArrayList<T> : ArrayList<T>()
