// Stand-in for the app's server: serves a folder under /update/, refuses all else.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun startAppServer(folder: File): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
    createContext("/update/") {
        val file = File(folder, it.requestURI.path.removePrefix("/update/"))
        it.sendResponseHeaders(if (file.isFile) 200 else 404, if (file.isFile) file.length() else -1)
        if (file.isFile) it.responseBody.write(file.readBytes())
        it.close()
    }
    start()
}
