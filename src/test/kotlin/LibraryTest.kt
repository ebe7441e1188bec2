/*
 * Unit tests for the app's activity result contracts, the coroutine helpers in app.coroutine, the
 * ExecutorCoroutineDispatcher key, MutableCreationExtras and HtmlHighlighter. Most objects are
 * built directly. The launcher test uses a Robolectric ComponentActivity, because registration
 * needs an activity lifecycle. Results are compared with the androidx and kotlinx types the app
 * code works with, such as IntentSenderRequest, ActivityResult and kotlinx Job.
 */
import activity.contract.RequestMultiplePermissions
import activity.contract.StartActivityForResult
import activity.contract.StartIntentSenderForResult
import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.text.Html
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import app.coroutine.CancelHandler
import app.coroutine.CoroutineFlag
import app.coroutine.CoroutineName
import app.coroutine.ExecutorCoroutineDispatcher
import app.coroutine.Job
import app.coroutine.cancelChildren
import app.coroutine.cancelJob
import app.coroutine.disposeOnCancellation
import app.coroutine.ensureActive
import app.coroutine.invokeOnJob
import app.support.HtmlHighlighter
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import viewmodel.extras.CreationExtras
import viewmodel.extras.MutableCreationExtras
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

class LibraryTest : AppTestBase() {

    @Test
    fun permissionsContractShortCutsAndParses() {
        val contract = RequestMultiplePermissions()
        val input = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)
        // The intent uses the androidx action and extra keys, so the standard permission request
        // screen can read it.
        val intent = contract.createIntent(app, input)
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", intent.action)
        assertEquals(input.toList(), intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")!!.toList())

        // An empty request finishes at once with an empty map. Ungranted permissions return null,
        // meaning a launch is needed. Once both are granted, the call again answers synchronously
        // with every entry true.
        assertEquals(mapOf<String, Boolean>(), contract.getSynchronousResult(app, arrayOf())!!.value)
        assertNull(contract.getSynchronousResult(app, input))
        shadowOf(app).grantPermissions(*input)
        assertEquals(mapOf(input[0] to true, input[1] to true), contract.getSynchronousResult(app, input)!!.value)

        // Grant results are matched to names by index, 0 granted and -1 denied. A cancelled result
        // or null data gives an empty map.
        val result = Intent().putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
            .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", intArrayOf(0, -1))
        assertEquals(mapOf(input[0] to true, input[1] to false), contract.parseResult(Activity.RESULT_OK, result))
        assertEquals(mapOf<String, Boolean>(), contract.parseResult(Activity.RESULT_CANCELED, result))
        assertEquals(mapOf<String, Boolean>(), contract.parseResult(Activity.RESULT_OK, null))
    }

    @Test
    fun activityContractsPassTheirInputOnAndWorkWithTheRegistry() {
        // FLAG_IMMUTABLE is given because newer platform levels require a PendingIntent to state
        // its mutability; the contract carries the wrapped request in its extra.
        val sender = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE).intentSender
        val request = IntentSenderRequest.Builder(sender).build()
        @Suppress("DEPRECATION")
        val passed = StartIntentSenderForResult().createIntent(app, request)
            .getParcelableExtra<IntentSenderRequest>("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST")
        assertEquals(sender, passed!!.intentSender)
        // The result code comes back even though the data is null.
        assertEquals(Activity.RESULT_OK, StartIntentSenderForResult().parseResult(Activity.RESULT_OK, null).resultCode)

        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = controller.get()
        var received: ActivityResult? = null
        // Registration has to happen before the activity reaches STARTED, hence create() alone
        // first, then start().resume().
        val launcher = activity.registerForActivityResult(StartActivityForResult()) { received = it }
        controller.start().resume()
        val sent = Intent("some.action")
        launcher.launch(sent)
        // The launcher hands the same Intent object to startActivityForResult, and receiveResult
        // routes the reply back to the callback.
        assertSame(sent, shadowOf(activity).nextStartedActivityForResult.intent)
        val data = Intent().putExtra("k", "v")
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, data)
        assertEquals(Activity.RESULT_OK, received!!.resultCode)
        assertEquals("v", received!!.data!!.getStringExtra("k"))
    }

    @Test
    fun jobsAndTheirContexts() {
        // Creating the child with its parent registers it, so cancelChildren reaches it while the
        // parent stays active.
        val parent = Job()
        val child = Job(parent)
        assertEquals(1, parent.children.count())
        var disposed = false
        // The handle is disposed when the child is cancelled, which sets the flag.
        child.disposeOnCancellation(DisposableHandle { disposed = true })
        parent.cancelChildren()
        assertTrue(disposed)
        assertTrue(child.isCancelled)
        assertTrue(parent.isActive)
        // ensureActive on a cancelled job throws; fail() turns a missing throw into a failure.
        try {
            child.ensureActive()
            fail()
        } catch (expected: CancellationException) {
        }

        // The context built with + carries the job, so cancelJob cancels that job, and every
        // element can still be found by its key.
        val context: CoroutineContext = parent + CoroutineName("io") + CoroutineFlag()
        context.ensureActive()
        context.cancelJob(CancellationException("stop"))
        assertTrue(parent.isCancelled)
        assertEquals("CoroutineName(io)", context[CoroutineName].toString())
        assertTrue(context[CoroutineFlag] is CoroutineFlag)
    }

    @Test
    fun handlersRunOnKotlinxJobsAndOnOthers() {
        val causes = mutableListOf<Throwable?>()
        // One handler instance is attached to both kinds of job.
        val handler = object : CancelHandler() {
            override fun invoke(cause: Throwable?) { causes.add(cause) }
        }
        val kotlinxJob = kotlinx.coroutines.Job()
        kotlinxJob.invokeOnJob(handler = handler)
        val ownJob = Job()
        ownJob.invokeOnJob(handler = handler)
        // The kotlinx job calls the handler with a CancellationException on cancel, and the app's
        // job calls it with null on normal completion.
        kotlinxJob.cancel()
        ownJob.complete()
        assertEquals(2, causes.size)
        assertTrue(causes[0] is CancellationException)
        assertNull(causes[1])

        val lazyHandler = object : CancelHandler() {
            override fun invoke(cause: Throwable?) { causes.add(cause) }
            // Returning false from invokeImmediately keeps the handler from running when attached
            // to a job that has already ended, so the cancelled kotlinx job leaves the list at
            // two.
            override fun invokeImmediately() = false
        }
        kotlinxJob.invokeOnJob(handler = lazyHandler)
        assertEquals(2, causes.size)
    }

    @Test
    fun executorDispatcherIsFoundByItsKeyOnlyWhenItIsOne() {
        val dispatcher = object : ExecutorCoroutineDispatcher() {
            // A synchronous executor is enough, since the test only looks the dispatcher up by
            // key.
            override val executor = Executor { it.run() }
            override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)
            override fun close() {}
        }
        // The lookup finds the dispatcher inside a combined context, while Unconfined, which is
        // not an ExecutorCoroutineDispatcher, gives null.
        assertSame(dispatcher, (dispatcher + CoroutineName("x"))[ExecutorCoroutineDispatcher])
        assertNull(Dispatchers.Unconfined[ExecutorCoroutineDispatcher])
    }

    @Test
    fun creationExtrasCopyAndCompareByEntries() {
        val key = object : CreationExtras.Key<String> {}
        val first = MutableCreationExtras()
        first[key] = "a"
        // The copy constructor takes the entries, so later writes to copy leave first unchanged.
        // Equality compares entries, so an instance built from a map with the same pair equals
        // first.
        val copy = MutableCreationExtras(first)
        copy[key] = "b"
        assertEquals("a", first[key])
        assertEquals("b", copy[key])
        assertEquals(first, MutableCreationExtras(mapOf(key to "a")))
        assertNull(CreationExtras.Empty[key])
    }

    @Test
    fun snippetMarksBecomeHighlightedSpans() {
        // Square brackets mark the match. The ARGB colour loses its first two hex digits in the
        // CSS, and the second colour does not appear in the output.
        val html = HtmlHighlighter.highlightHtml("A [reader] pays a fee", "#ffffeb3b", "#ff000000")
        assertEquals("A <span style=\"background-color:#ffeb3b\">reader</span> pays a fee", html)
        // Parsing back through Html yields exactly one BackgroundColorSpan, covering only the
        // marked word.
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) as Spanned
        val span = spanned.getSpans(0, spanned.length, BackgroundColorSpan::class.java).single()
        assertEquals("reader", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())
    }
}
