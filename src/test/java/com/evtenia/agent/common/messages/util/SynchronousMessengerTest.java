package com.evtenia.agent.common.messages.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.FileProperties;
import com.evtenia.agent.common.messages.KeepAliveRequest;
import com.evtenia.agent.common.messages.ListFilesReply;
import com.evtenia.agent.common.messages.ListFilesRequest;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.DefaultEventLoopGroup;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalChannel;
import io.netty.channel.local.LocalServerChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

/**
 * A caller sends a request and waits; the other side of a real (in-memory) connection answers,
 * and the reply reaches the caller through the vault the way the server's handlers put it there.
 */
class SynchronousMessengerTest {

	/**
	 * Two loops, one each for the server-side and the agent-side channel.
	 */
	private final EventLoopGroup group = new DefaultEventLoopGroup(2);

	@AfterEach
	void close() {
		group.shutdownGracefully();
	}

	/**
	 * Starts an "agent" that answers each request with the given handler, and returns the
	 * server-side channel to it.
	 */
	private Channel connect(final BiConsumer<Channel, AbstractRequestMessage> agent) throws InterruptedException {
		// A unique name per call keeps binds from clashing between tests.
		LocalAddress address = new LocalAddress("agent-" + System.nanoTime());
		new ServerBootstrap().group(group).channel(LocalServerChannel.class).childHandler(new ChannelInitializer<LocalChannel>() {
			@Override
			protected void initChannel(LocalChannel ch) {
				ch.pipeline().addLast(new MessageEncoder(), new MessageDecoder(), new SimpleChannelInboundHandler<AbstractRequestMessage>() {
					@Override
					protected void channelRead0(ChannelHandlerContext ctx, AbstractRequestMessage request) {
						agent.accept(ctx.channel(), request);
					}
				});
			}
		}).bind(address).sync();
		return new Bootstrap().group(group).channel(LocalChannel.class).handler(new ChannelInitializer<LocalChannel>() {
			@Override
			protected void initChannel(LocalChannel ch) {
				ch.pipeline().addLast(new MessageEncoder(), new MessageDecoder(), new SimpleChannelInboundHandler<AbstractReplyMessage>() {
					@Override
					protected void channelRead0(ChannelHandlerContext ctx, AbstractReplyMessage reply) {
						// what AbstractServerHandler.processSynchronousReply does
						if (reply.isSynchronous())
							SynchronousMessageVault.getInstance().put(reply.getId(), reply);
					}
				});
			}
		}).connect(address).sync().channel();
	}

	@Test
	void replyIsPairedWithItsRequestById() throws Exception {
		Channel channel = connect((ch, request) -> {
			// a reply to some other request first; it must not release the caller
			KeepAliveRequest other = new KeepAliveRequest();
			// Synchronous, so its reply also enters the vault, under a different id, and the
			// caller must not take it.
			other.setSynchronous(true);
			ch.writeAndFlush(new BasicReply(other, (byte) 1, "other"));
			ch.writeAndFlush(new BasicReply(request, (byte) 0, "mine"));
		});
		KeepAliveRequest request = new KeepAliveRequest();

		// This blocks until a reply with this request's id reaches the vault.
		AbstractReplyMessage reply = SynchronousMessenger.sendMessage(channel, request);

		assertEquals(request.getId(), reply.getId());
		assertEquals("mine", reply.getMessage());
		assertTrue(reply.isSuccessful());
	}

	@Test
	void replySentInPartsComesBackWhole() throws Exception {
		Channel channel = connect((ch, request) -> {
			Map<String, FileProperties> files = new HashMap<String, FileProperties>();
			// Enough entries that the reply is separatable, which the assertion below checks.
			for (int i = 0; i < 2500; i++)
				files.put("/dir/f" + i, new FileProperties());
			ListFilesReply whole = newReply(ListFilesReply.class, request, "filePropertiesMap", files);
			// what AbstractServerRequestWorker.sendMessage does with a separatable reply
			assertTrue(whole.isSeparatable());
			for (AbstractMessage part : whole.separate())
				ch.writeAndFlush(part);
		});

		// The caller must get all parts joined into one final reply.
		ListFilesReply reply = (ListFilesReply) SynchronousMessenger.sendMessage(channel, new ListFilesRequest("/dir"));

		assertEquals(2500, reply.getFilePropertiesMap().size());
		assertTrue(reply.getFilePropertiesMap().containsKey("/dir/f2499"));
		assertTrue(reply.isFinalMessage());
	}

	@Test
	void callerFailsAsSoonAsTheConnectionCloses() throws Exception {
		Channel channel = connect((ch, request) -> ch.close());
		long start = System.currentTimeMillis();

		assertThrows(AgentIOException.class, () -> SynchronousMessenger.sendMessage(channel, new KeepAliveRequest()));
		// Failing well under a minute shows the close ended the wait, not a timeout.
		assertTrue(System.currentTimeMillis() - start < 60000);
	}

	@Test
	void callerFailsWhenNoReplyComesInTime() throws Exception {
		Channel channel = connect((ch, request) -> { });

		// The agent never answers, so only the short wait given here ends the call.
		assertThrows(AgentIOException.class, () -> SynchronousMessenger.sendMessage(channel, new KeepAliveRequest(), 200));
	}

	/**
	 * Builds a reply of a type that only agents create, the way deserialization does.
	 */
	private static <T extends AbstractReplyMessage> T newReply(Class<T> type, AbstractRequestMessage request, String field, Object value) {
		try {
			// This builds the object without running any of the reply class's constructors, using
			// only Object's, as deserialization does.
			Constructor<?> constructor = ReflectionFactory.getReflectionFactory()
					.newConstructorForSerialization(type, Object.class.getDeclaredConstructor());
			// id and synchronous are copied from the request so the vault pairs the reply with it.
			// finalMessage marks it as complete.
			T reply = type.cast(constructor.newInstance());
			set(reply, AbstractMessage.class, "id", request.getId());
			set(reply, AbstractReplyMessage.class, "synchronous", request.isSynchronous());
			set(reply, AbstractReplyMessage.class, "finalMessage", true);
			set(reply, type, field, value);
			return reply;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object target, Class<?> declaring, String name, Object value) throws ReflectiveOperationException {
		// Private fields are found only on their declaring class, hence the explicit class
		// argument.
		Field f = declaring.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
