/*
 * Stores an OpenCensus Span in a gRPC Context under one private key and reads it back, giving
 * BlankSpan.INSTANCE when none is set, including after withSpan(parent, null).
 */
package app.tracing;

import util.Checks;

import io.grpc.Context;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.Span;

public abstract class TraceContext
{
	private static final Context.Key<Span> SPAN_KEY = Context.key("opencensus-trace-span-key");

	public static Span getSpan(Context context)
	{
		Span span = SPAN_KEY.get((Context) Checks.checkNotNull(context, "context"));
		return span == null ? BlankSpan.INSTANCE : span;
	}

	public static Context withSpan(Context parent, Span span)
	{
		return ((Context) Checks.checkNotNull(parent, "context")).withValue(SPAN_KEY, span);
	}
}
